/*
 * Builds a redemption item's details from a parsed XML response. When itemsInfo.checksum is "OK",
 * the constructor fills the item, question and answer fields from the first entry of the items
 * list. Otherwise it keeps only the rejection reason. Numeric, flag and date fields go through the
 * inherited parse helpers, each with its own fallback, and the fields not filled on the chosen
 * path keep their Java defaults.
 */
package com.lorlevo.mtel.movie_express.bean;

import android.annotation.SuppressLint;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SonyRedeemDetail extends _AbstractDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Per-instance formatter for periodtime text, year-month-day then 24-hour time; the pattern
     * has no zone, so the formatter's default zone applies.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public String checksum;           // Signature Status
    // Success ////////////////////////////////////////////////////////////////
    public String id;                 // Sony 'Item ID'
    public String title;
    public Integer maxticket;        // Can be used of multiple movie ticket
    public String wording1;        // can be null
    public String wording2;        // can be null
    public boolean soldout;
    public String tvc; // URL of Movie Preview
    public Date periodtime; // Redemption "valid till" date is format is "yyyy-MM-dd HH:mm:ss"
    public String qid;
    public String qseed;
    public String question;
    public String ans1;
    public String ans2;
    public String ans3;
    public String ans4;
    // Not Success ///////////////////////////////////////////////////////
    public String reason;    // Rejection Reason

    public SonyRedeemDetail(_AbstractSubData qr) {
        checksum = qr.getTagText("itemsInfo.checksum");
        if (checksum.equals("OK")) {
            // Only index 0 is read, and an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            List<_AbstractSubData> subList = qr.getItems("items", "item");
            // Pick only First Item
            _AbstractSubData qr1 = subList.get(0);

            id = qr1.getTagText("id");
            title = qr1.getTagText("title");
            maxticket = parseInt(qr1.getTagText("maxticket"), 0);
            wording1 = qr1.getTagText("wording1");
            wording2 = qr1.getTagText("wording2");
            // soldout is the one flag here given true as its fallback, where maxticket gets 0.
            soldout = parseBool(qr1.getTagText("soldout"), true);
            tvc = qr1.getTagText("tvc");
            // The current time at construction is passed as the fallback date.
            periodtime = parseDate(qr1.getTagText("periodtime"), sdf, new Date());
            qid = qr1.getTagText("qid");
            qseed = qr1.getTagText("qseed");

            question = qr1.getTagText("question");
            ans1 = qr1.getTagText("ans1");
            ans2 = qr1.getTagText("ans2");
            ans3 = qr1.getTagText("ans3");
            ans4 = qr1.getTagText("ans4");
        } else {
            // On this path every item field stays null, including maxticket and periodtime, and
            // soldout stays false.
            reason = qr.getTagText("itemsInfo.reason");
        }
    }
}
