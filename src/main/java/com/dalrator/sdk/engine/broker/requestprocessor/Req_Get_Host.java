package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * The host lookup: the app name is in the url, no body.
 */
public class Req_Get_Host extends Req_DefaultHeader {

}
