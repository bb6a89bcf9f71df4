// Stand-in for the channel SDK's app facts, which no registry serves.
package jedi.cabbagesdk.module.bean;

public class CabbageSDKAPP {
	public static String thirdChannelFlag = "tanwan";
}
