/*
 * Handles replies to configuration requests; only onRecvResp does anything. For
 * ConfigService.ClientReq it decodes a UniPacket and branches on iCmdType: 8 carries a server
 * list, whose entries are turned into endpoint keys and logged, and whose server time is stored; 2
 * carries SDK settings, whose version and time values are stored in nativeConfigStore. For
 * GrayUinPro.Check with result 1000 it decodes a GrayUinCheckResp and records the uin in
 * grayBlackList when status is 1. Other commands and other iCmdType values are ignored.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.GetServerListRes;
import KQQConfig.GrayUinCheckResp;
import KQQConfig.MeasureInfo;
import KQQConfig.SDKConfRes;

import android.os.RemoteException;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.ArrayList;

class ConfigCallbacker extends ActionListener
{
  /**
   * Left empty, so results reach this listener only through onRecvResp.
   */
  public void onActionResult(FromServiceMsg fromServiceMsg)
    throws RemoteException
  {
  }

  public void onSendMsgError(ToServiceMsg to, int errorCode, String errorMsg)
  {
  }

  public void onWaiteRespTimeout(ToServiceMsg to)
  {
  }

  public void onRecvResp(ToServiceMsg to, FromServiceMsg from)
  {
    if (from.serviceCmd.equals("ConfigService.ClientReq"))
    {
      UniPacket client = new UniPacket(true);
      client.setEncodeName("UTF-8");
      client.decode(from.getWupBuffer());
      int iCmdType = client.getByClass("iCmdType", Integer.valueOf(0)).intValue();
      if (iCmdType == 8)
      {
        GetServerListRes res = client.getByClass("GetServerListRes2", new GetServerListRes());

        if (res != null)
        {
          // Each key's text is followed by a semicolon, so two servers give "key1;key2;" in the
          // log line.
          ArrayList<EndpointKey> endpointKeys = new ArrayList<>();
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < res.vServerListInfo.size(); i++) {
            MeasureInfo info = res.vServerListInfo.get(i);
            QLog.d("GlobalManagerImpl", i + ":" + info);
            EndpointKey key = EndpointKey.fromMeasureInfo(info);
            endpointKeys.add(key);
            sb.append(key.toString() + ";");
          }
          // Stored as decimal text, like every value this class writes to nativeConfigStore.
          GlobalManagerImpl.nativeConfigStore.setConfig("__loginSdk_ssotime", String.valueOf(res.iTime));

          if (!BaseApplication.validateMode)
          {
          }
          QLog.e("GlobalManagerImpl", "debug mode, skip store sso for " + sb.toString());
        } else {
          QLog.d("GlobalManagerImpl", "received sso list is null.");
        }
      }
      else if (iCmdType == 2)
      {
        SDKConfRes res = client.getByClass("SDKConfRes", new SDKConfRes());

        // The three SDK values go in under separate keys, one setConfig call each.
        GlobalManagerImpl.nativeConfigStore.setConfig("__loginSdk_iConfVersionKey", String.valueOf(res.iNewConfVersion));
        GlobalManagerImpl.nativeConfigStore.setConfig("__loginSdk_iConfSdkLastTimeKey", String.valueOf(res.iGetSdkNewTime));
        GlobalManagerImpl.nativeConfigStore.setConfig("__loginSdk_iConfGetEspLastTimeKe", String.valueOf(res.iEspConfTime));
        if (res.iUpdateType == 1) {
        }
        QLog.d("GlobalManagerImpl", "recv config:" + res.toString());
      }
    }
    else if (from.serviceCmd.equals("GrayUinPro.Check"))
    {
      // Only replies with result code 1000 are decoded; any other reply is just logged.
      if (from.getResultCode() == 1000) {
        try {
          byte[] buffer = from.getWupBuffer();
          // This packet uses the default UniPacket constructor, with no UTF-8 setting, unlike the
          // config branch.
          UniPacket client = new UniPacket();
          client.decode(buffer);
          GrayUinCheckResp resp = new GrayUinCheckResp();
          GrayUinCheckResp resp1 = client.getByClass("res", resp);

          QLog.d("GlobalManagerImpl", "...role received gray resp uin:" + from.uin + " appid:" + from.appId + " status:" + resp1.status);

          // Status 1 adds the uin; other statuses leave the list as it is, and this class never
          // removes entries.
          if (resp1.status == 1) {
            GlobalManagerImpl.grayBlackList.add(from.getUin());
          }
        } catch (ObjectCreateException e) {
          QLog.e("GlobalManagerImpl", "...role# gray check error", e);
        }

      }
      else
        QLog.d("GlobalManagerImpl", "...role gray check fail " + from);
    }
  }
}
