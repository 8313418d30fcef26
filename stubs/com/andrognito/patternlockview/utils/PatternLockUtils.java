// Stand-in for the unserved pattern-lock library: pattern to text (own code).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {
    private PatternLockUtils() {
    }

    /** One base-36 character per dot id (row * dotCount + column), in drawing order. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        if (pattern == null) return "";
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(Character.forDigit(dot.getRow() * view.getDotCount() + dot.getColumn(), 36));
        }
        return sb.toString();
    }
}
