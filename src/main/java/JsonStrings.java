public final class JsonStrings {
	/**
	 * The cursor is shared static state, so only one parse may run at a time.
	 */
	private static int position;
	private static boolean emptyFieldFound;
	
	public static String removeNChars(String input) {
		StringBuffer sb = new StringBuffer(input);
		for(int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == 'n') {
				sb.deleteCharAt(i--);
			}
			
		}
		return sb.toString();
	}
	
	public static String mapLatinIToCyrillic(String input) {
		StringBuffer sb = new StringBuffer(input);
		for(int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == 'i') {
				sb.setCharAt(i, '\u0456');
			}
			if (sb.charAt(i) == 'I') {
				sb.setCharAt(i, '\u0406');
			}			
		}
		return sb.toString();
	}

	/**
	 * Decodes the first string of each nested array in a JSON array string,
	 * joins them with spaces and moves the cursor past the following comma.
	 * 
	 *  @param input
	 *  @return String
	 */
	public static String parseJsonStringArray(String input) {
		position = 0;
		emptyFieldFound = false;
		StringBuffer output = new StringBuffer();
		// Skips to the first quote, and throws StringIndexOutOfBoundsException if there is none.
		while(input.charAt(position) != '"') {
			++position;
		}
		++position;
		output.append(unescapeString(input));
		while(findNextElement(input)) {
			output.append(' ');
			output.append(unescapeString(input));
		}
		markEmptyField(input);
		// After the last element, advances to the next comma and steps past it. If an empty field
		// ",," sits at the cursor, it stops there instead.
		while (!emptyFieldFound && input.charAt(++position) != ',') {
			markEmptyField(input);			
		}
		++position;
		return output.toString();
	}
	
	/**
	 * Flags an empty field (two consecutive commas) at the cursor.
	 * 
	 *  @param input
	 */
	private static void markEmptyField(String input) {
		if ( position < input.length() && input.charAt(position) == ',' && position + 1 < input.length() && input.charAt(position + 1) == ',' ) {
			emptyFieldFound = true;
		}
		
	}

	/**
	 * Set cursor position to the first string of the next nested array in the
	 * JSON array-string.
	 * 
	 *  @param input
	 *  @return boolean
	 */
	private static boolean findNextElement(String input) {
		// Find a closing bracket...
		while (position < input.length()) {
			// The cursor is advanced before each test, so the character at the starting position
			// is never checked.
			if ( ++position < input.length() && input.charAt(position) == ']' ) {
				// ...two brackets in a row close the top-level array...
				if ( position + 1 < input.length() && input.charAt(position + 1) == ']' ) {
					return false;
				}
				// ...otherwise test if there is another nested array following...
				if ( ++position < input.length() && input.charAt(position) == ',' ) {
					if ( ++position < input.length() && input.charAt(position) == '[' ) {
						if ( ++position < input.length() && input.charAt(position) == '"' ) {
							// ...yes, the cursor now points at its first string
							++position;
							return true;
						}
					}
				}
			}
		}
		return false;		
	}

	/**
	 * Decode the JSON string at the current cursor position
	 * 
	 *  @param input
	 *  @return String
	 */
	private static String unescapeString(String input) {
		StringBuffer output = new StringBuffer();
		char chr;
		while(position < input.length() && (chr = input.charAt(position)) != '"') {
			if (chr == '\\') {
				if (++position < input.length()) {
					switch (chr = input.charAt(position)) {
						case 'b':
							output.append("\b");
							break;
						case 'n':
							output.append("\n");
							break;
						case 'r':
							output.append("\r");
							break;
						case 't':
							output.append("\t");
							break;
						case '\\':
							output.append("\\");
							break;							
						case '"':
							output.append("\"");
							break;
						default:
							output.append(chr);
					}
				}
				else {
					// A trailing backslash is kept as is.
					output.append(chr);
				}
			}
			else {
				output.append(chr);
			}
			++position;
		}
		return output.toString();
	}
}
