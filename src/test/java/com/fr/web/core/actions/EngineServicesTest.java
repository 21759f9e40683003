package com.fr.web.core.actions;

import com.fr.cache.Attachment;
import com.fr.web.AttachmentHelper;
import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The services the engine module registers, through HTTP.
 */
public class EngineServicesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void dataActionListsTheDataSetsAndTheirColumns() throws Exception {
        // Each data set is listed with its name as both text and value.
        assertEquals("[{\"text\":\"customers\",\"value\":\"customers\"},{\"text\":\"orders\",\"value\":\"orders\"}]",
                WebAppTestSupport.get("op=fr_data&cmd=gs_tabledata_name"));
        // Each column is listed with its name as text and its index from 0 as value.
        assertEquals("[{\"text\":\"ID\",\"value\":0},{\"text\":\"NAME\",\"value\":1},{\"text\":\"CITY\",\"value\":2},"
                        + "{\"text\":\"COUNTRY\",\"value\":3},{\"text\":\"PHONE\",\"value\":4},{\"text\":\"SINCE\",\"value\":5}]",
                WebAppTestSupport.get("op=fr_data&cmd=gs_tabledata_column&name=customers"));
        // An unknown data set gives an empty list, not an error.
        assertEquals("[]", WebAppTestSupport.get("op=fr_data&cmd=gs_tabledata_column&name=nosuch"));
    }

    @Test
    public void attachmentActionSendsAKeptAttachmentAndRefusesAnUnknownId() throws Exception {
        Attachment attachment = AttachmentHelper.addAttachment(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
        // The download id is the attachment's file name without ".png".
        String id = attachment.getFilename().replace(".png", "");
        // The first byte of the PNG signature is not a valid character in the text the answer is
        // read as, so it shows as U+FFFD.
        assertTrue(WebAppTestSupport.get("op=fr_attach&cmd=ah_download&id=" + id).startsWith("\ufffdPNG"));
        String answer = WebAppTestSupport.get("op=fr_attach&cmd=ah_download&id=nosuch");
        // The answer is HTML, so the quotes around the id come escaped.
        assertTrue(answer, answer.contains("No attachment of id &quot;nosuch&quot;"));
    }

    @Test
    public void servicesWithoutCmdsAnswerEveryCmdAsUnknown() throws Exception {
        // These ops are registered without any cmd, so any cmd, here "x", is unknown to them.
        for (String op : new String[]{"fr_applet", "fr_upload", "fr_cache", "fr_message", "fr_web", "fr_url",
                "fr_offset", "fr_page", "fr_map", "fr_view"}) {
            String answer = WebAppTestSupport.get("op=" + op + "&cmd=x");
            assertTrue(op + ": " + answer, answer.contains("No action for cmd &quot;x&quot;"));
        }
    }
}
