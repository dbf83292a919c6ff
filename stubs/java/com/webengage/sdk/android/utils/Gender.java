// Stand-in for the WebEngage analytics SDK, which no registry serves: see README.md, "Stand-ins".
package com.webengage.sdk.android.utils;

public enum Gender {
    MALE, FEMALE, OTHER
}
