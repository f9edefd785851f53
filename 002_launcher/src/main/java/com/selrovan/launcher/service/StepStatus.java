package com.selrovan.launcher.service;

/**
 * State of one launch step as reported to the listener; the Launch page shows the name title-cased.
 */
public enum StepStatus {
    PENDING,
    /**
     * Each step is reported ACTIVE first, then COMPLETE or FAILED.
     */
    ACTIVE,
    COMPLETE,
    FAILED
}
