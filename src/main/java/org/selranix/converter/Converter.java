/*
 * Defines a two-way conversion through JSON. Implementations give toJSON and fromJSON, and the
 * default methods build stream input, stream output and a round trip on top of them.
 */
package org.selranix.converter;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONObject;
import org.json.JSONTokener;

public interface Converter<START,FINISH> {

	JSONObject toJSON(START object);
	
	FINISH fromJSON(JSONObject json);
	
	default void toOutputStream(START object, OutputStream out) {
		
		// The stream is flushed but not closed; the caller still owns it.
		BufferedOutputStream output = new BufferedOutputStream(out);
		PrintWriter writer = new PrintWriter(output);
		
		writer.println(toJSON(object).toString());
		writer.flush();
	}
	
	default FINISH fromInputStream(InputStream in) {
		// The reader uses the platform default charset. The first value must be a JSON object,
		// otherwise the cast fails.
		JSONTokener jsonTokener = new JSONTokener(new InputStreamReader(in));
		return fromJSON((JSONObject)jsonTokener.nextValue());
	}
	
	default FINISH convert(START object) {
		return fromJSON(toJSON(object));
	}
	
}
