/*
 * Three outcomes of the premium check; UNKNOWN means no usable result or a pending re-check.
 */
package com.belveria.pricing;

public enum PremiumStatus
{
    VALID,
    INVALID,
    UNKNOWN
}
