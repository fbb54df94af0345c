/*
 * Declares two pattern complexity levels, SIMPLE and COMPLEX.
 */
package ar.com.daldatix.simplealarm.unlock_pattern;

public enum PatternComplexity {
        SIMPLE, COMPLEX
    }
