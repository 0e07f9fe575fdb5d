/*
 * Parses a delivery-setting reply whose itemsInfo block, as the sample replies show, reports
 * either success with delivery details or failure with a reason.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML.QuickReaderJDOM;

public class SonyDeliverySetting extends _AbstractDataSet {
  public String checksum;
  public String status;
  public String reason;
  public String tm;
  public int deliverymethod;
  public String name;
  public String address;
  public String email;

//<itemsInfo>
//<checksum>OK</checksum>
//<status>0</status>
//<tm>2012-08-01 14:25</tm>
//<deliverymethod>1</deliverymethod>
//<name></name>
//<address></address>
//<email></email>
//</itemsInfo>

//<itemsInfo>
//<checksum>NG</checksum>
//<status>-1</status>
//<reason>User Not exist</reason>
//</itemsInfo>


  public SonyDeliverySetting(QuickReaderJDOM qr) {
    status=qr.getTagText("itemsInfo.status");
    checksum=qr.getTagText("itemsInfo.checksum");
    // The comparison is exact and case-sensitive. Only "OK" fills tm, deliverymethod, name,
    // address and email; any other value, such as "NG", fills reason instead, and a null checksum
    // throws. status is read in both cases.
    if (checksum.equals("OK")) {
      tm=qr.getTagText("itemsInfo.tm");
      deliverymethod=parseInt(qr.getTagText("itemsInfo.deliverymethod"), 1);
      name=qr.getTagText("itemsInfo.name");
      address=qr.getTagText("itemsInfo.address");
      email=qr.getTagText("itemsInfo.email");
    } else {
      reason=qr.getTagText("itemsInfo.reason");
    }
  }
}
