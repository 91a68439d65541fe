/*
 * Proxy class that overrides taf_hash to return itself as LoginPrxHelper, so calls can chain.
 */
package MRSS;

/**
 * 登陆接口服务
 *
 **/
public final class LoginPrxHelper extends com.qq.taf.proxy.ServantProxy implements LoginPrx
{

    protected String encoding = "GBK";

    @Override
    public LoginPrxHelper taf_hash(int hash)
    {
        super.taf_hash(hash);
        return this;
    }
}
