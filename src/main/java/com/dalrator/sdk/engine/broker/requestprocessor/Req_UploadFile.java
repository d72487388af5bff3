package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * File upload: the multipart body is added when it is sent (MousekeTools.sendUploadFileRequest).
 */
public class Req_UploadFile extends Req_DefaultHeader {

}
