/*
 * Serialises an EventPackage holding one event into MessagePack and reads the bytes back one value
 * at a time, pinning the order and array lengths of the written fields. Values the test does not
 * set are still unpacked, unchecked, so the reader stays aligned with the next asserted value. The
 * final hasNext check proves nothing is written after the last field.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.entity.EventPackage;
import com.tendcloud.tenddata.entity.a;
import com.tendcloud.tenddata.entity.c;
import com.tendcloud.tenddata.entity.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	@Test
	public void anEventPackageReadsBackInTheEntitiesOrder() throws Exception {
		h event = new h();
		event.a = 3;
		event.b.a = "session";
		event.b.e = true;
		event.d.c = 99L;
		c activity = new c();
		activity.a = "PrimaryActivity";
		activity.b = 1234L;
		event.e.add(activity);
		a appEvent = new a();
		appEvent.a = "share";
		appEvent.c = 2;
		event.f.add(appEvent);
		event.g = new byte[] { 1, 2 };
		event.h = 77L;
		EventPackage pack = new EventPackage();
		pack.a = 1L;
		pack.d = "dev";
		pack.f.add(event);

		com.tendcloud.tenddata.b.a out = new com.tendcloud.tenddata.b.a();
		pack.a(out);
		MessageUnpacker in = MessagePack.newDefaultUnpacker(out.a());
		// The package is a 7-element array whose first element is the 1L set above.
		assertEquals(7, in.unpackArrayHeader());
		assertEquals(1L, in.unpackLong());
		in.unpackLong();
		in.unpackLong();
		assertEquals("dev", in.unpackString());
		assertEquals("", in.unpackString());
		// An array holding the one event, which is itself an 8-element array starting with the 3
		// set on it.
		assertEquals(1, in.unpackArrayHeader());
		assertEquals(8, in.unpackArrayHeader());
		assertEquals(3, in.unpackInt());
		// A nested 5-element array: "session" first and the true set on it last.
		assertEquals(5, in.unpackArrayHeader());
		assertEquals("session", in.unpackString());
		in.unpackString();
		in.unpackLong();
		in.unpackInt();
		assertEquals(true, in.unpackBoolean());
		// An empty nested array comes next and packs as a zero-length header.
		assertEquals(0, in.unpackArrayHeader());
		assertEquals(4, in.unpackArrayHeader());
		in.unpackString();
		in.unpackString();
		assertEquals(99L, in.unpackLong());
		in.unpackString();
		// One entry of four values: the name, then 1234L.
		assertEquals(1, in.unpackArrayHeader());
		assertEquals(4, in.unpackArrayHeader());
		assertEquals("PrimaryActivity", in.unpackString());
		assertEquals(1234L, in.unpackLong());
		in.unpackInt();
		in.unpackString();
		assertEquals(1, in.unpackArrayHeader());
		assertEquals(3, in.unpackArrayHeader());
		assertEquals("share", in.unpackString());
		in.unpackString();
		assertEquals(2, in.unpackInt());
		// A binary value carries its length in the header, which readPayload uses to take exactly
		// those bytes.
		assertArrayEquals(new byte[] { 1, 2 }, in.readPayload(in.unpackBinaryHeader()));
		assertEquals(77L, in.unpackLong());
		// The event's last value reads -1, though the test never set it.
		assertEquals(-1, in.unpackInt());
		assertEquals(false, in.hasNext());
	}
}
