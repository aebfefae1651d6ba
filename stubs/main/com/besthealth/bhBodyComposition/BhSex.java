// Stand-in for the vendor body-composition library (com.besthealth.bhBodyComposition), which
// cannot be had: only what the SDK calls. MALE is 1, as in the SDK's other body model.
package com.besthealth.bhBodyComposition;

public enum BhSex {
    FEMALE, MALE
}
