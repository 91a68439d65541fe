/*
 * Abstract callback base listing three operation names and a GBK encoding.
 */
package MRSS;

public abstract class LoginPrxCallback extends com.qq.taf.proxy.ServantProxyCallback
{
    protected String[] operationNames = new String[] { "getNS", "getNSU", "login" };
    protected String encoding = "GBK";
}
