package com.dalrator.sdk.ui.module.kayidai.entity;

/**
 * One save of a card: what was repaid and what was spent in that period (fastjson bean).
 */
public class OperationRecord {
    public Double repaymentAmount;
    public Double consumeAmount;

    public OperationRecord() {
    }
}
