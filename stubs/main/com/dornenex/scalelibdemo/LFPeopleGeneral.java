// Stand-in for the vendor scale library this package stands for, which cannot be had: only
// the constructor and fields the SDK uses, computed with published formulas.
package com.dornenex.scalelibdemo;

/**
 * Body composition from weight, height, age, sex (1 = male) and impedance (ohms).
 * - Fat-free mass: Sun et al. 2003 (Am J Clin Nutr 77:331); body fat is the rest of the weight.
 * - Water: 73.2 % of fat-free mass; bone (mineral): 6.8 % of fat-free mass (Wang et al. 1999).
 * - Muscle: skeletal muscle by Janssen et al. 2000 (J Appl Physiol 89:465).
 * - BMR: Katch-McArdle, 370 + 21.6 x fat-free mass, held in tenths of a kcal.
 * The people type is not used by these formulas.
 */
public class LFPeopleGeneral {
    public double htBodyfatPercentage;
    public double htMusclePercentage;
    public double htWaterPercentage;
    public double htBonePercentage;
    public int htBMR;

    public LFPeopleGeneral(float weightKg, int heightCm, int age, int sex, int peopleType, int impedance) {
        if (weightKg <= 0 || heightCm <= 0 || impedance <= 0) {
            throw new IllegalArgumentException("weight, height and impedance must be positive");
        }
        boolean male = sex == 1;
        double index = (double) heightCm * heightCm / impedance;
        double ffm = male ? -10.68 + 0.65 * index + 0.26 * weightKg + 0.02 * impedance
                          : -9.53 + 0.69 * index + 0.17 * weightKg + 0.02 * impedance;
        ffm = Math.max(0, Math.min(ffm, weightKg));
        double muscleKg = 0.401 * index + (male ? 3.825 : 0) - 0.071 * age + 5.102;
        htBodyfatPercentage = (weightKg - ffm) / weightKg * 100;
        htWaterPercentage = 0.732 * ffm / weightKg * 100;
        htBonePercentage = 0.068 * ffm / weightKg * 100;
        htMusclePercentage = muscleKg / weightKg * 100;
        htBMR = (int) Math.round((370 + 21.6 * ffm) * 10);
    }
}
