package com.fr.stable;

import com.fr.web.WebAppTestSupport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;


import static org.junit.Assert.assertTrue;

/**
 * The write actor's page of a write.cpt session made as ReportletDealWith makes it just behind the
 * licence check, through op fr_view.
 */
public class WriteActorTest {

    @BeforeClass
    public static void start() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void writeSessionGetsTheWritePage() throws Exception {
        ReportSessionIDInfor infor = WebAppTestSupport.writeSession("write");
        // The id addSession returns is the one the request names as sessionID.
        String page = WebAppTestSupport.get("op=fr_view&cmd=pw_init_page&sessionID=" + SessionDealWith.addSession(infor));
        // The page is passed as the message, so a failing check prints the whole answer.
        assertTrue(page, page.contains("\"type\":\"write\""));
        // the template's write settings: no question on leaving, the editors shown
        assertTrue(page, page.contains("\"unloadCheck\":false") && page.contains("\"isShowWidgets\":true"));
    }
}
