package com.letv.yiboxuetang.util;

/**
 * Format checks of the form fields.
 */
public class StringInfoMatch {

    /**
     * An 11-digit mainland mobile number.
     */
    public boolean ifMatchPhoneFormat(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Height in cm: 30 to 200, at most one decimal.
     */
    public boolean ifMatchHeightFormat(String height) {
        return inRange(height, 30, 200);
    }

    /**
     * Weight in kg: 1 to 100, at most one decimal.
     */
    public boolean ifMatchWeightFormat(String weight) {
        return inRange(weight, 1, 100);
    }

    private boolean inRange(String value, double min, double max) {
        if (value == null || !value.matches("\\d{1,3}(\\.\\d)?")) {
            return false;
        }
        double v = Double.parseDouble(value);
        return v >= min && v <= max;
    }
}
