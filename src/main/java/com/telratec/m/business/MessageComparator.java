package com.telratec.m.business;

import com.telratec.m.model.MessageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders messages by parsed time.
 */
public class MessageComparator implements Comparator<MessageInfo>
{
    @Override
    public int compare(MessageInfo bean, MessageInfo bean2) {

        // Uses HH, a 24-hour field, so times such as 01:00 and 13:00 parse to different hours. A new
        // formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d1;
        Date d2;
        try {
            d1 = sdf.parse(bean.getTime());
            d2 = sdf.parse(bean2.getTime());
        }catch(ParseException e){
            e.printStackTrace();
            // An unparsable time makes the pair compare as equal.
            return 0;
        }

        // 按时间倒序，最新的在前
        return d2.compareTo(d1);
    }
}
