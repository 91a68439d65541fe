package MRSS;

/**
 * 登陆接口服务
 *
 **/
public interface LoginPrx
{
}
