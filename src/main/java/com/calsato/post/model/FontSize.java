/*
 * Three reading font sizes, each pairing a display label with a stored int, with lookups that fall
 * back to REGULAR.
 */
package com.calsato.post.model;

public enum FontSize {

    SMALL("Small", 0), REGULAR("Regular", 1), LARGE("Large", 2);

    private String m_label;
    private int m_value;

    private FontSize(String p_label, int p_value) {
        m_label = p_label;
        m_value = p_value;
    }

    public String label() {
        return (m_label);
    }

    public int value() {
        return (m_value);
    }

    /**
     * Label matching ignores case, so "large" gives LARGE. A null or unknown label gives REGULAR,
     * as does an unknown value such as 5 in fromValue.
     */
    public static FontSize fromLabel(String label) {
        for (FontSize e : FontSize.values()) {
            if (e.label().equalsIgnoreCase(label)) {
                return (e);
            }
        }
        return (REGULAR);
    }

    public static FontSize fromValue(int value) {
        for (FontSize e : FontSize.values()) {
            if (e.value() == value) {
                return (e);
            }
        }
        return (REGULAR);
    }
}
