package com.belveria.data;

/**
 * Data that can be shared.
 */
public interface Sharable {
    /**
     * Shares the content.
     */
    void share();
}
