/*
 * Collects per-type encoders and builds a DataEncoder that writes objects as JSON through
 * JsonEmitter. Each type maps to an object encoder or a value encoder, never both. The constructor
 * preinstalls value encoders for String, Boolean and Date, and an unregistered type falls to an
 * encoder that throws. Register first, then call createMarshaller; every encode call builds a
 * fresh emitter from the current settings.
 */
package json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonEncoder implements EncoderConfig<JsonEncoder> {


	private final Map<Class<?>, ObjectEncoder<?>> encoders = new HashMap<>();
	private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
	/**
	 * Static fields are set at class load, before any constructor runs, so this field can name
	 * fallbackEncoder declared further down.
	 */
	private ObjectEncoder<Object> defaultEncoder = fallbackEncoder;
	private boolean ignoreNullValues = false;

	public JsonEncoder() {
		registerValueEncoder(String.class, stringEncoder);
		registerValueEncoder(Boolean.class, booleanEncoder);
		registerValueEncoder(Date.class, dateEncoder);
	}

	private static void fallbackEncode(Object src, ObjectEncoderContext dst) {
		// Reached only for unregistered types; the message carries the class's canonical name.
		throw new EncodingException("Couldn't find encoder for type " + src.getClass().getCanonicalName());
	}

	@Override
	public <T> JsonEncoder registerEncoder(Class<T> type, ObjectEncoder<? super T> encoder) {
		// Removing the type from the other map keeps one encoder kind per type, so the latest
		// registration wins, including over the built-in String, Boolean and Date encoders.
		encoders.put(type, encoder);
		valueEncoders.remove(type);
		return this;
	}

	public <T> JsonEncoder registerValueEncoder(Class<T> type, ValueEncoder<? super T> encoder) {
		valueEncoders.put(type, encoder);
		encoders.remove(type);
		return this;
	}

	@Override
	public <T> JsonEncoder registerEncoder(Class<T> type, ValueEncoder<? super T> encoder) {
		return registerValueEncoder(type, encoder);
	}

	public DataEncoder createMarshaller() {
		return new DataEncoder() {
			@Override
			public void encode(Object obj, Writer writer) throws IOException {
				// The fields are read at each call, so setIgnoreNullValues or a new registration
				// after createMarshaller still reaches later encodes.
				JsonEmitter emitter = new JsonEmitter(writer, encoders, valueEncoders, defaultEncoder, ignoreNullValues);
				emitter.emit(obj, false);
				emitter.close();
			}

			@Override
			public String encode(Object obj) {
				StringWriter writer = new StringWriter();

				try {
					encode(obj, writer);
				} catch (IOException ignored) {
					// a StringWriter does not fail on write
				}

				return writer.toString();
			}
		};
	}

	public JsonEncoder configure(Configurator configurator) {
		// The configurator receives this instance and registers its encoders through the methods
		// above.
		configurator.configure(this);
		return this;
	}

	public JsonEncoder setIgnoreNullValues(boolean ignoreNullValues) {
		this.ignoreNullValues = ignoreNullValues;
		return this;
	}


	private static final class DateEncoder implements ValueEncoder {
		/**
		 * The literal 'Z' suffix matches only because the zone is set to UTC below; the epoch
		 * instant formats as 1970-01-01T00:00:00.000Z.
		 */
		private static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

		static {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		/**
		 * Raw ValueEncoder, so both arguments arrive as Object and are cast; a non-Date source
		 * throws ClassCastException.
		 */
		@Override public void encode(Object src, Object dst) throws IOException {
			writeDate((Date) src, (ValueEncoderContext) dst);
		}

		public void writeDate(Date src, ValueEncoderContext dst) throws IOException {
			dst.add(format.format(src));
		}
	}

	private static void encodeString(String src, ValueEncoderContext dst) throws IOException {
		dst.add(src);
	}

	private static void encodeBoolean(Boolean src, ValueEncoderContext dst) throws IOException {
		dst.add(src);
	}

	private static final ObjectEncoder<Object> fallbackEncoder = JsonEncoder::fallbackEncode;
	private static final ValueEncoder<String> stringEncoder = JsonEncoder::encodeString;
	private static final ValueEncoder<Boolean> booleanEncoder = JsonEncoder::encodeBoolean;
	private static final DateEncoder dateEncoder = new DateEncoder();

}
