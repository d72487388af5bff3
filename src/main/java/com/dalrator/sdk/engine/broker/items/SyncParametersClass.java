package com.dalrator.sdk.engine.broker.items;

/**
 * Parameters of one item sync request (sent by Req_Read_SyncStatus).
 */
public class SyncParametersClass {

	public boolean ayforce;
	public int deepness;
	public boolean dumpAll;
	public String modifyTime;
	public String nextLevelParentId;
	public String offsetId;
	public int operation;
	public String useAsMacro;
	public int embedTapImg;

}
