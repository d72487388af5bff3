package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Html style update: the parameters are in the url, no body.
 */
public class Req_UpdateHtml extends Req_DefaultHeader {

}
