package com.BELRELIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyOrderTest {

    private static Boolean verify(VerifyOrder order, String xml) {
        return order.readConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aSuccessfulAnswerVerifiesTheOrderAndKeepsItsId() {
        VerifyOrder order = new VerifyOrder();
        assertTrue(verify(order, "<Response><Success>true</Success><OrderID>A-17</OrderID></Response>"));
        assertEquals("A-17", order.getOrderID());
        assertFalse(order.HasError());
    }

    @Test
    public void aRefusedAnswerDoesNotVerifyTheOrder() {
        VerifyOrder order = new VerifyOrder();
        assertFalse(verify(order, "<Response><Success>false</Success><OrderID>A-17</OrderID></Response>"));
        assertEquals(null, order.getOrderID());
    }
}
