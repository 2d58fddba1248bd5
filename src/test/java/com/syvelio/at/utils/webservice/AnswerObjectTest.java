/*
 * Checks that an AnswerObject survives a round trip through its JSON text, and that a new one
 * reports every field as null.
 */
package com.syvelio.at.utils.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

class AnswerObjectTest {

    @Test
    void answerTravelsAsJson() throws Exception {
        AnswerObject answer = new AnswerObject();
        answer.setResult(new JSONObject().put("id", 7));
        answer.setResultCode(0);
        answer.setException("none");
        // The string constructor parses the text that toString produced.
        AnswerObject read = new AnswerObject(answer.toString());
        assertEquals(7, read.getResult().getInt("id"));
        assertEquals(0, read.getResultCode());
        assertEquals("none", read.getException());
    }

    @Test
    void missingFieldsAreNull() {
        AnswerObject answer = new AnswerObject();
        assertNull(answer.getResult());
        // The result code is an object type, so a missing code comes back as null rather than 0.
        assertNull(answer.getResultCode());
        assertNull(answer.getException());
    }
}
