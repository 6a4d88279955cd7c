package json;

import static org.junit.Assert.assertEquals;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonEncoderTest {

    enum Kind { TASK }

    static final class Slot {
        final String room;
        final int length;
        final Kind kind;
        Slot(String room, int length, Kind kind) {
            this.room = room;
            this.length = length;
            this.kind = kind;
        }
    }

    private static JsonEncoder slotEncoder() {
        ObjectEncoder<Slot> slots = (slot, ctx) -> ctx
                .add("room", slot.room)
                .add("length", slot.length)
                .add("kind", slot.kind);
        return new JsonEncoder().registerEncoder(Slot.class, slots);
    }

    @Test
    public void writesRegisteredObjectsWithTheirListsAndMaps() {
        Map<String, Object> week = new LinkedHashMap<>();
        week.put("name", "Week A");
        week.put("slots", Arrays.asList(new Slot("B12", 45, Kind.TASK), new Slot("Lab \"2\"", 90, null)));
        week.put("days", new int[] {1, 2});
        week.put("saved", new Date(0));
        week.put("shared", true);

        String json = slotEncoder().createMarshaller().encode(week);

        assertEquals("{\"name\":\"Week A\",\"slots\":[{\"room\":\"B12\",\"length\":45,\"kind\":\"TASK\"},"
                + "{\"room\":\"Lab \\\"2\\\"\",\"length\":90,\"kind\":null}],\"days\":[1,2],"
                + "\"saved\":\"1970-01-01T00:00:00.000Z\",\"shared\":true}", json);
    }

    @Test
    public void ignoredNullsAreLeftOutAndUnknownTypesAreRefused() {
        DataEncoder encoder = slotEncoder().setIgnoreNullValues(true).createMarshaller();
        assertEquals("{\"room\":\"B12\",\"length\":45}", encoder.encode(new Slot("B12", 45, null)));
        try {
            encoder.encode(Collections.singletonList(new Object()));
        } catch (EncodingException expected) {
            assertEquals("Couldn't find encoder for type java.lang.Object", expected.getMessage());
            return;
        }
        throw new AssertionError("an unregistered type was encoded");
    }
}
