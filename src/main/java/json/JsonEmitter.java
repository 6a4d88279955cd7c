/*
 * Walks a value recursively and writes it through one JsonWriter, choosing the branch by runtime
 * type. Registered object encoders get this emitter as their context and call back into add,
 * inline and nested, which write named fields into the object currently open. nested hands out a
 * child emitter sharing the same writer; the parent ends the child's object as soon as it is used
 * again and marks the child closed, so later calls on the child throw. close must come last, to
 * end any open child and flush the writer.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Writes one value as JSON: numbers, strings, booleans and nulls as they are, arrays and
 * collections as arrays, maps as objects, enums by name, and other objects through the encoder
 * registered for their class. The top value must be written as an array or an object: the JSON
 * writer refuses a bare number, string, boolean or null there (IllegalStateException).
 */
final class JsonEmitter implements ObjectEncoderContext, ValueEncoderContext {
	/**
	 * Shared with every nested child, so all of them write into one stream.
	 */
	private final JsonWriter json;
	private final Map<Class<?>, ObjectEncoder<?>> encoders;
	private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
	/**
	 * Used for any object that matches none of the earlier branches, including registered
	 * encoders, value encoders and enums.
	 */
	private final ObjectEncoder<Object> fallbackEncoder;
	/**
	 * When true, add(name, null) writes nothing, neither the name nor a null. The primitive add
	 * overloads are not affected.
	 */
	private final boolean ignoreNullValues;
	/**
	 * The child returned by the last nested call, or null once it has been closed.
	 */
	private JsonEmitter nested;
	/**
	 * The parent sets this to false when it ends this child's object, and from then on every write
	 * through the child fails in closeNested.
	 */
	private boolean open = true;

	JsonEmitter(Writer writer, Map<Class<?>, ObjectEncoder<?>> encoders, Map<Class<?>, ValueEncoder<?>> valueEncoders,
				ObjectEncoder<Object> fallbackEncoder, boolean ignoreNullValues) {
		this(new JsonWriter(writer), encoders, valueEncoders, fallbackEncoder, ignoreNullValues);
	}

	private JsonEmitter(JsonWriter json, Map<Class<?>, ObjectEncoder<?>> encoders, Map<Class<?>, ValueEncoder<?>> valueEncoders,
						ObjectEncoder<Object> fallbackEncoder, boolean ignoreNullValues) {
		this.json = json;
		this.encoders = encoders;
		this.valueEncoders = valueEncoders;
		this.fallbackEncoder = fallbackEncoder;
		this.ignoreNullValues = ignoreNullValues;
	}

	/** Writes obj; an inline object's fields go into the object being written. */
	@SuppressWarnings("unchecked")
	JsonEmitter emit(Object obj, boolean inline) throws IOException {
		closeNested();
		// Inlining merges an object's fields into the JSON object already open, so anything
		// written as a single value or an array is refused; for example, inline(5) and
		// inline(null) both throw.
		if (inline && isPlainValue(obj)) {
			throw new EncodingException(obj == null ? "Cannot inline null" : "Cannot inline " + obj.getClass().getName());
		}
		if (obj == null) {
			json.nullValue();
		} else if (obj instanceof Number) {
			json.value((Number) obj);
		} else if (obj instanceof byte[]) {
			add((byte[]) obj);
		} else if (obj.getClass().isArray()) {
			json.beginArray();
			for (int i = 0; i < Array.getLength(obj); i++) {
				emit(Array.get(obj, i), false);
			}
			json.endArray();
		} else if (obj instanceof Collection) {
			json.beginArray();
			for (Object item : (Collection<?>) obj) {
				emit(item, false);
			}
			json.endArray();
		} else if (obj instanceof Map) {
			json.beginObject();
			// Keys become names through String.valueOf, so a null key is written as the name
			// "null". Null values follow the ignoreNullValues rule of add.
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				add(String.valueOf(entry.getKey()), entry.getValue());
			}
			json.endObject();
		} else if (encoders.containsKey(obj.getClass())) {
			encodeObject((ObjectEncoder<Object>) encoders.get(obj.getClass()), obj, inline);
		} else if (valueEncoders.containsKey(obj.getClass())) {
			((ValueEncoder<Object>) valueEncoders.get(obj.getClass())).encode(obj, this);
		} else if (obj instanceof Enum) {
			// An enum without a registered encoder is written by name(), not toString().
			json.value(((Enum<?>) obj).name());
		} else {
			encodeObject(fallbackEncoder, obj, inline);
		}
		return this;
	}

	private boolean isPlainValue(Object obj) {
		return obj == null || obj.getClass().isArray() || obj instanceof Collection || obj instanceof Number
				|| obj instanceof Enum || valueEncoders.containsKey(obj.getClass());
	}

	private void encodeObject(ObjectEncoder<Object> encoder, Object obj, boolean inline) throws IOException {
		// For an inline object the encoder's fields go into the object that is already open, so no
		// braces are added here.
		if (!inline) json.beginObject();
		encoder.encode(obj, this);
		// Ends any child the encoder left open, so the child's closing brace comes before this
		// object's.
		closeNested();
		if (!inline) json.endObject();
	}

	private JsonWriter name(String name) throws IOException {
		// Any open child is ended before the next name, so a sibling field never lands inside the
		// child's object.
		closeNested();
		return json.name(name);
	}

	private void closeNested() throws IOException {
		if (nested != null) {
			// The child's own children are ended first, so deeper objects close before their
			// parents. Then the child is marked closed and its object ended.
			nested.closeNested();
			nested.open = false;
			nested = null;
			json.endObject();
		}
		// A context whose parent already ended it fails here on every write. This happens, for
		// example, when a nested context is kept and used after the parent has added another
		// field.
		if (!open) throw new IllegalStateException("Parent context used since this context was created");
	}

	@Override
	public ObjectEncoderContext add(String name, Object obj) throws IOException {
		if (obj == null && ignoreNullValues) return this;
		name(name);
		return emit(obj, false);
	}

	@Override
	public ObjectEncoderContext add(String name, double value) throws IOException {
		// The primitive overloads always write, since their values cannot be null.
		name(name).value(value);
		return this;
	}

	@Override
	public ObjectEncoderContext add(String name, int value) throws IOException {
		name(name).value(value);
		return this;
	}

	@Override
	public ObjectEncoderContext add(String name, long value) throws IOException {
		name(name).value(value);
		return this;
	}

	@Override
	public ObjectEncoderContext add(String name, boolean value) throws IOException {
		name(name).value(value);
		return this;
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, Object obj) throws IOException {
		return add(field.getName(), obj);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
		// The float is widened to double and written through the double overload.
		return add(field.getName(), (double) value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
		return add(field.getName(), value);
	}

	@Override
	public ObjectEncoderContext inline(Object obj) throws IOException {
		return emit(obj, true);
	}

	@Override
	public ObjectEncoderContext nested(String name) throws IOException {
		name(name).beginObject();
		// The child shares the writer and the encoders. Its object is opened here and ended by
		// this emitter's closeNested, not by the child.
		nested = new JsonEmitter(json, encoders, valueEncoders, fallbackEncoder, ignoreNullValues);
		return nested;
	}

	@Override
	public ObjectEncoderContext nested(FieldDescriptor field) throws IOException {
		return nested(field.getName());
	}

	@Override
	public ValueEncoderContext add(String value) throws IOException {
		// The value-encoder methods write an unnamed value wherever the writer stands, for example
		// right after the name that add(name, obj) wrote before calling the value encoder.
		json.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(float value) throws IOException {
		json.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(double value) throws IOException {
		json.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(int value) throws IOException {
		json.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(long value) throws IOException {
		json.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(boolean value) throws IOException {
		json.value(value);
		return this;
	}

	@Override
	public ValueEncoderContext add(byte[] bytes) throws IOException {
		// Null bytes write a JSON null; otherwise the Base64 string is written without line
		// breaks.
		json.value(bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP));
		return this;
	}

	void close() throws IOException {
		// Ends any open nested object before flushing the writer.
		closeNested();
		json.flush();
	}
}
