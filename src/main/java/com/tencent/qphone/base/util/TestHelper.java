/*
 * Parses each entry of ssoList with EndpointKey.fromString, then installs the whole list as the
 * network wrapper's test SSO endpoints in one call after the loop. An empty array installs an
 * empty list.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.kernel.EndpointKey;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;

import java.util.ArrayList;

public class TestHelper
{
  public static void changeServiceList(String[] ssoList)
  {
    ArrayList endpointKeys = new ArrayList();
    int count = ssoList.length;
    int index = 0;
    while (true)
    {
      if (index >= count)
      {
        GlobalManagerImpl.getNetConnWrapper().setTestSso(endpointKeys);
        return;
      }
      endpointKeys.add(EndpointKey.fromString(ssoList[index]));
      ++index;
    }
  }
}
