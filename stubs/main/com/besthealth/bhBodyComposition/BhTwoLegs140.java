// Stand-in for the vendor body-composition library (com.besthealth.bhBodyComposition), which
// cannot be had: only the fields the SDK reads, computed with published formulas.
package com.besthealth.bhBodyComposition;

/**
 * Two-leg body composition from weight, height, age, sex and impedance.
 * - Fat-free mass: Sun et al. 2003 (Am J Clin Nutr 77:331).
 * - Skeletal muscle: Janssen et al. 2000 (J Appl Physiol 89:465).
 * - Protein: 19.4 % of fat-free mass (Wang et al. 1999 body-composition model).
 * - Metabolic age: the age at which the Mifflin-St Jeor BMR for this weight and height equals the
 *   Katch-McArdle BMR from fat-free mass.
 * - Subcutaneous fat and visceral fat level have no published impedance formula; they are rough
 *   estimates: nine tenths of body fat lies under the skin, and one visceral level is counted per
 *   5 kg of fat mass.
 * The vendor's impedance coding is not known: bhZTwoLegsEnCode is taken as ohms. The people type
 * and the secret are not used by these formulas.
 */
public class BhTwoLegs140 {
    public int bhAge;
    public float bhHeightCm;
    public float bhWeightKg;
    public int bhSex;           // BhSex ordinal
    public int bhPeopleType;    // BhPeopleType ordinal
    public int bhZTwoLegsEnCode;
    public String secret;

    public float bhZTwoLegsDeCode;
    public float bhBMI;
    public float bhVFAL;
    public float bhBodyFatSubCutRate;
    public float bhProteinRate;
    public float bhSkeletalMuscleKg;
    public int bhBodyAge;

    public void getBodyComposition() {
        float h = bhHeightCm, w = bhWeightKg, r = bhZTwoLegsEnCode;
        boolean male = bhSex == BhSex.MALE.ordinal();
        bhBMI = h > 0 && w > 0 ? w / (h / 100f * h / 100f) : 0f;
        if (h <= 0 || w <= 0 || r <= 0) {
            return;
        }
        bhZTwoLegsDeCode = r;
        double index = h * h / r;
        double ffm = male ? -10.68 + 0.65 * index + 0.26 * w + 0.02 * r
                          : -9.53 + 0.69 * index + 0.17 * w + 0.02 * r;
        ffm = Math.max(0, Math.min(ffm, w));
        double fatMass = w - ffm;
        bhBodyFatSubCutRate = (float) (0.9 * fatMass / w * 100);
        bhVFAL = (float) Math.max(1, Math.min(59, Math.round(fatMass / 5)));
        bhProteinRate = (float) (0.194 * ffm / w * 100);
        bhSkeletalMuscleKg = (float) (0.401 * index + (male ? 3.825 : 0) - 0.071 * bhAge + 5.102);
        double bmr = 370 + 21.6 * ffm;
        double age = (10 * w + 6.25 * h + (male ? 5 : -161) - bmr) / 5;
        bhBodyAge = (int) Math.round(Math.max(18, Math.min(80, age)));
    }
}
