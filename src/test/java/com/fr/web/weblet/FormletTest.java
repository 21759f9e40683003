package com.fr.web.weblet;

import com.fr.web.WebAppTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class FormletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTestSupport.start();
    }

    @Test
    public void aFormGetsTheLicenceRefusal() throws Exception {
        // No licence allows the function Form here, so any form name gets the refusal text.
        String answer = WebAppTestSupport.get("formlet=x.frm");
        assertTrue(answer, answer.contains("The licence does not allow the function Form."));
    }
}
