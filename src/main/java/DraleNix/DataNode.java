/*
 * Holds one node of a tree of fixed-width records: a tag name and other text properties, an
 * ordered list of FieldDef columns, and child nodes that point back through a parent reference.
 * format writes the field values into a line at each field's offset and length. unformat reads
 * them back by slicing, with an optional width mode that counts characters above 256 as two
 * columns. toXml turns the tree into nested elements, and select walks it along path steps taken
 * from a PathTokenizer. addChild and copyTo build the tree by deep copying, so a node added as a
 * child is never the caller's instance.
 */
package DraleNix;

import java.util.Vector;

/***********************************************************
 ** Class  : DataNode
 ** Purpose: XML Data data model
 ***********************************************************/

public class DataNode {
	/**
	 * Error code passed to RfcException when setFieldValue finds no field of the given name.
	 */
	private static final int ERROR_INVALID_FIELD = 851;
	/**
	 * Child DataNode entries in insertion order; addChild and copyTo store copies, while
	 * getChildren hands out this live list.
	 */
	private Vector children = new Vector();
	/**
	 * FieldDef entries in declaration order; format and unformat process them in this order, and
	 * findField returns the first whose name matches.
	 */
	private Vector fields = new Vector();
	private TextBuffer tagName = new TextBuffer();
	private TextBuffer namespace = new TextBuffer();
	private TextBuffer uri = new TextBuffer();
	private TextBuffer label = new TextBuffer();
	private TextBuffer value = new TextBuffer();
	private TextBuffer rawText = new TextBuffer();
	/**
	 * Record width used by unformat, which pads shorter input with spaces to this many characters;
	 * zero or less means no padding.
	 */
	private int length;
	private int occurs;
	private int offset;
	private int maxLength;
	private int precision;
	/**
	 * Set by addChild and copyTo; select follows it for a '..' step, and it is null for a root or
	 * a freshly reset node.
	 */
	private DataNode parent;
	/**
	 * When true, format and unformat convert offsets and lengths through measureWidth instead of
	 * using them directly as character counts.
	 */
	private boolean multiByte;
	private boolean rightAligned;

	// constructor
	public DataNode() {
		// reset only clears; the collections and buffers it clears are created by the field
		// initializers, which run before this body.
		reset();
	}

	// void Reset()
	// Description: Resets the data node as a new instance, by clearing all the instance
	// variables and collections in the data object.
	public void reset() {
		offset = 0;
		maxLength = 0;
		precision = 0;
		multiByte = false;
		rightAligned = false;
		occurs = 0;
		length = 0;
		// The parent link is dropped, but children are only removed from the list, so former child
		// objects keep their own parent reference.
		parent = null;
		children.clear();
		fields.clear();
		tagName.clear();
		uri.clear();
		label.clear();
		value.clear();
		rawText.clear();
		namespace.clear();
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * The numeric setters always return 0; the string setters return whatever TextBuffer.setText
	 * returns.
	 */
	public int setOffset(int offset) {
		this.offset = offset;
		return 0;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		return 0;
	}

	public int getPrecision() {
		return precision;
	}

	public int setPrecision(int precision) {
		this.precision = precision;
		return 0;
	}


	// Property: TagName
	// Description: A data node's tag name is the node's name.
	public String getTagName() {
		return this.tagName.getText();
	}

	public int setTagName(String tagName) {
		return this.tagName.setText(tagName);
	}

	public String getNamespace() {
		return namespace.getText();
	}

	public int setNamespace(String namespace) {
		return this.namespace.setText(namespace);
	}

	public String getUri() {
		return uri.getText();
	}

	public int setUri(String uri) {
		return this.uri.setText(uri);
	}

	// Property: Parent
	// Description: A data node's parent is the parent object in an XML representation of
	// the data.
	public DataNode getParent() {
		return parent;
	}

	public int setParent(DataNode parent) {
		this.parent = parent;
		return 0;
	}

	public String getValue() {
		return value.getText();
	}

	public int setValue(String value) {
		return this.value.setText(value);
	}

	// Property: Occurs
	public int getOccurs() {
		return occurs;
	}

	public int setOccurs(int occurs) {
		this.occurs = occurs;
		return 0;
	}

	public String getLabel() {
		return label.getText();
	}

	public int setLabel(String label) {
		return this.label.setText(label);
	}

	public String getRawText() {
		return rawText.getText();
	}

	public int setRawText(String rawText) {
		return this.rawText.setText(rawText);
	}

	/**
	 * <p>The length of the node. When parsing, shorter input is padded with spaces
	 * up to this length.
	 */
	public int getLength() {
		return length;
	}

	public int setLength(int length) {
		this.length = length;
		return 0;
	}

	// Property: MultiByte
	// Description: This is used by the unformat and format functions to make calculations for
	//              fixed-length nodes containing multi-byte characters.
	protected int setMultiByte(boolean multiByte) {
		this.multiByte = multiByte;
		return 0;
	}

	// Property: RightAligned
	// Description: This tells the unformat function that the field values are
	// right aligned, so only leading blanks are trimmed.
	protected int setRightAligned(boolean rightAligned) {
		this.rightAligned = rightAligned;
		return 0;
	}

	// Property: Fields
	// Description: The fields of this node, kept as FieldDef entries.
	public Vector getFields() {
		return fields;
	}

	// void Format(TextBuffer output)
	// Description: Appends the field values to the output as fixed-width columns.
	public void format(TextBuffer output) {
		// Each field is built in its own buffer and then written at its offset. The output is
		// first cut back or space padded to that offset, so a later field with a smaller offset
		// overwrites the tail already written.
		for (int i = 0; i < this.fields.size(); i++) {
			FieldDef field = (FieldDef)this.fields.get(i);
			TextBuffer contentStr = new TextBuffer();

			int offset = field.getOffset();
			int length = field.getLength();
			contentStr.append(field.getValue()); // field value

			// NUMC values with a positive length are re-rendered as a zero-padded integer; e.g.
			// value "42" with length 6 becomes "000042".
			if (field.getType().equals("NUMC") && length > 0) {
				// Pad with zeros
				DataNode.padNumber(contentStr.toInt(), length, contentStr);
			}
			if (length > 0) {
				int fieldWidth = 0;
				// In multi-byte mode the width is measured from position 0 of the content and
				// gives the number of characters that fit into length columns.
				if (this.multiByte) {
					fieldWidth = this.measureWidth(contentStr, fieldWidth, length);
				} else {
					fieldWidth = length;
				}
				// Example with width 5: "AB" becomes "AB   " and "ABCDEFG" becomes "ABCDE".
				if (contentStr.length() > fieldWidth) {
					// crop
					contentStr.truncate(fieldWidth);
				} else {
					// right space pad
					int num = fieldWidth - contentStr.length();
					while (num-- > 0) {
						contentStr.appendChar(' ');
					}
				}
			}
			// An offset of 0 appends directly after the previous field, with no padding or
			// cropping of the output.
			if (offset > 0) {
				int padTo = 0;
				if (this.multiByte) {
					// Converts the column offset into a character count over what the output
					// already holds.
					padTo = measureWidth(output, padTo, offset);
				} else {
					padTo = offset;
				}
				if (output.length() > padTo) {
					// crop
					output.truncate(padTo);
				} else {
					// right space pad up to the field offset
					int num = padTo - output.length();
					while (num-- > 0) {
						output.appendChar(' ');
					}
				}
			}
			output.append(contentStr.getText());
		}
	}

	// Counts characters from start until their width (two for characters above
	// U+0100, one otherwise) reaches length.
	private int measureWidth(TextBuffer buf, int start, int length) {
		// Example with length 3: 'a','b','c' reach width 3 at j = start+2 and return 3; a wide
		// character then 'a' reach 3 at j = start+1 and return 2; two wide characters reach 4 at j
		// = start+1 and return 1.
		int width = 0;
		for (int j = start; j < start + length; j++) {
			char ch = buf.charAt(j);
			if (ch > 256) {
				width += 2;
			} else {
				width += 1;
			}
			if (width >= length) {
				return j - start + (width == length ? 1 : 0);
			}
		}
		// Reached only when length is zero or negative, since each of the length iterations adds
		// at least one to width.
		return length;
	}

	// void UnFormat(TextBuffer)
	public void unformat(TextBuffer input) {
		TextBuffer textBuf = new TextBuffer();
		textBuf.assign(input);
		// Padding to the node length means fields near the end of a short line slice blanks; e.g.
		// length 10 and input "ABC" gives "ABC" plus seven spaces.
		if (textBuf.length() < length) {
			int num = length - textBuf.length();
			while (num-- > 0) {
				textBuf.appendChar(' ');
			}
		}
		for (int i = 0; i < this.fields.size(); i++) {
			FieldDef field = (FieldDef)this.fields.get(i);
			int offset = field.getOffset();
			int length = field.getLength();
			TextBuffer resultBuffer = new TextBuffer();
			// The column offset is turned into a character position counted from 0, then the
			// column length into a character count starting at that position.
			if (this.multiByte) {	// If the node holds multi-byte characters,...
				offset = measureWidth(textBuf, 0, offset);
				length = measureWidth(textBuf, offset, length);
			}
			resultBuffer.setText(textBuf.getText());
			// Example: offset 3 and length 4 on "ABCDEFGHIJ" keep "DEFG" before trimming.
			resultBuffer.slice(offset, offset + length);
			if (this.rightAligned) {
				resultBuffer.trimStart();
			} else {
				resultBuffer.trim();
			}
			// An all-blank slice leaves the field's existing value in place, so a value set
			// earlier survives.
			if (resultBuffer.length() > 0) {
				field.setValue(resultBuffer.getText());
			}
		}
	}

	// void ToXml(TextBuffer)
	// Description: This builds an XML string of the node structure by recursively
	// parsing the data node.
	public void toXml(TextBuffer textBuf) {
		TextBuffer elementName = new TextBuffer();
		TextBuffer fieldName = new TextBuffer();
		textBuf.append("<");
		elementName.setText(this.getTagName());
		// Names go through slashToDot, so a tag /A/B is written as _.A.B.
		slashToDot(elementName);
		textBuf.append(elementName.getText());
		textBuf.append(">");

		for (int i = 0; i < this.fields.size(); i++) {
			TextBuffer contentStr = new TextBuffer();
			FieldDef field = (FieldDef)this.fields.get(i);
			contentStr.setText(field.getValue());
			// Fields with an empty value produce no element at all; only the value is escaped,
			// while the name is written as slashToDot leaves it.
			if (contentStr.length() != 0) {
				textBuf.append("<");
				fieldName.setText(field.getName());
				slashToDot(fieldName);
				textBuf.append(fieldName.getText());
				textBuf.append(">");
				textBuf.append(StringUtil.escapeXml(contentStr.getText()));
				textBuf.append("</");
				textBuf.append(fieldName.getText());
				textBuf.append(">");
			}
		}
		// Children are written recursively after all fields and before this element's closing tag.
		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChild(i).toXml(textBuf);
		}
		textBuf.append("</");
		textBuf.append(elementName.getText());
		textBuf.append(">");
	}

	// void AddChild(DataNode)
	public void addChild(DataNode child) {
		// The passed node gets this as parent before being copied, so the stored copy carries this
		// parent; later changes to child do not reach the tree.
		child.setParent(this);
		DataNode newChild = new DataNode();
		child.copyTo(newChild);
		this.children.add(newChild);
	}


	// void CopyTo(DataNode)
	public void copyTo(DataNode target) {
		// target is reset first, so whatever it held is lost. Fields are rebuilt from their
		// getters, and each child is copied recursively and re-parented to target, while target
		// itself takes this node's parent. multiByte and rightAligned are not copied, so target
		// keeps the false values reset gives it.
		target.reset();
		target.setTagName(this.getTagName());
		target.setNamespace(this.getNamespace());
		target.setUri(this.getUri());
		target.setValue(this.getValue());
		target.setLabel(this.getLabel());
		target.setLength(this.getLength());
		target.setOccurs(this.getOccurs());
		target.setOffset(this.getOffset());
		target.setMaxLength(this.getMaxLength());
		target.setPrecision(this.getPrecision());
		target.setParent(this.getParent());
		target.setRawText(this.getRawText());
		for (int i = 0; i < this.fields.size(); i++) {
			FieldDef field = (FieldDef)this.fields.get(i);
			FieldDef fieldcopy = new FieldDef(field.getName(), field.getDescription(), field.getLength(), field.getOffset(), field.getType(), field.getValue());
			target.fields.add(fieldcopy);
		}
		for (int i = 0; i < this.children.size(); i++) {
			DataNode newChild = new DataNode();
			DataNode child = (DataNode)this.children.get(i);
			child.copyTo(newChild);
			newChild.setParent(target);
			target.children.add(newChild);
		}
	}


	// int getChildCount()
	public int getChildCount() {
		return this.children.size();
	}

	// DataNode getChild(int)
	public DataNode getChild(int num) {
		// Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// getChildCount()-1.
		return (DataNode)children.get(num);
	}

	// void ClearChildren()
	public void clearChildren() {
		this.children.clear();
	}

	// Void AddField(String, String, String, int, int)
	public void addField(String name, String description, String type, int offset, int maxlength) {
		FieldDef field = new FieldDef();
		field.setName(name);
		field.setDescription(description);
		field.setType(type);
		field.setOffset(offset);
		field.setLength(maxlength);
		this.fields.add(field);
	}

	// FieldDef findField(String)
	public FieldDef findField(String fieldName) {
		// Names are compared with TextBuffer.sameAs; when names repeat the first wins, and null
		// means none matched.
		FieldDef field = null;
		TextBuffer name = new TextBuffer();
		Vector fieldsList = this.getFields();
		for (int i = 0; i < fieldsList.size(); i++) {
			field = (FieldDef)fieldsList.get(i);
			name.setText(field.getName());
			if (name.sameAs(fieldName)) {
				return field;
			}
		}
		return null;
	}

	// void SetFieldValue(String, String)
	public void setFieldValue(String fieldName, String value) {
		FieldDef field = this.findField(fieldName);
		// An unknown name raises RfcException with code 851 rather than adding a field; fields
		// come only from addField or copyTo.
		if (field == null) {
			throw new RfcException(ERROR_INVALID_FIELD, "Invalid field name: " + fieldName + ".");
		}
		field.setValue(value);
	}

	// DataNode Select(PathTokenizer, boolean)
	// Description: Selects a node by the path read from the tokenizer. A path step may
	// carry a predicate: a position, an @field=value test or last()/last()-n.
	public DataNode select(PathTokenizer tokenizer, boolean isParentCall) {
		// Each call consumes one token. With isParentCall true the step is tested against this
		// node itself, which then becomes the target; with false the step names a child of this
		// node. While tokens remain, recursion continues on the target with isParentCall false, so
		// a/b[2] checks a against the starting node and then picks its second b child.
		DataNode target = null;
		TextBuffer step = new TextBuffer();
		step.setText(tokenizer.nextToken());
		if (step.sameAs(".")) {
			target = this;
		} else if (step.sameAs("..")) {
			target = this.getParent();
		} else {
			int startPos = 0;
			int endPos = 0;
			TextBuffer predicate = new TextBuffer();
			// Example: step "item[ 2 ]" yields predicate "2" and step "item".
			if ((startPos = step.indexOf("[")) > -1) {
				endPos = step.indexOfFrom("]", startPos);
				predicate.assign(step);
				predicate.slice(startPos + 1, endPos);
				predicate.trim();
				step.slice(0, startPos);
				step.trim();
			}
			// Only a parent call compares the name against this node; an empty name, as in a bare
			// "[1]" step, skips the test.
			if (step.length() > 0 && isParentCall == true) {
				if (!this.matchesName(step)) {
					return null;
				}
			}

			// Predicates are evaluated only when this node has children; otherwise the plain child
			// search below runs and finds nothing, and a parent call ignores the predicate.
			if (predicate.length() > 0 && this.getFirstChild() != null) {
				if (isNumeric(predicate)) {
					int pos = predicate.toInt();
					// The position counts from 1 and is bounded by all children, not only those
					// with the matching name.
					if (pos < 1 || pos > this.getChildCount()) {
						return null;
					}
					if (isParentCall != true) {
						// Each name match decrements pos and the loop stops at the pos-th match;
						// e.g. children x, b, b with step b[2] decrement at indices 1 and 2 and
						// stop on the second b.
						for (int i = 0; i < this.getChildCount(); i++) {
							target = this.getChild(i);
							if (target.matchesName(step)) {
								pos--;
							}
							if (pos == 0) {
								break;
							}
						}
						if (pos != 0) {
							target = null;
						}
					} else if (pos != 1) {
						return null;
					}
				} else if (predicate.startsWith("@")) {
					TextBuffer fieldName = new TextBuffer();
					TextBuffer fieldValue = new TextBuffer();
					int equalPosition = 0;
					// Example: @id="7" gives fieldName "id"; equalPosition moves past '=' and the
					// opening quote, the end index moves back past the closing quote, and
					// fieldValue is "7". The quote character tested at both ends is the last
					// character of the predicate.
					if ((equalPosition = predicate.indexOfFrom("=", 1)) > 1) {
						fieldName.assign(predicate);
						fieldName.slice(1, equalPosition);
						fieldName.trim();
						equalPosition++;
						int truePredicateLen = 0;
						truePredicateLen = predicate.length() - 1;
						char c = predicate.charAt(truePredicateLen);
						if (c == '"' || c == '\'') {
							while (predicate.charAt(equalPosition) == c) {
								equalPosition++;
							}
						}
						c = predicate.charAt(truePredicateLen);
						if (c == '"' || c == '\'') {
							while (predicate.charAt(truePredicateLen) == c) {
								truePredicateLen--;
							}
						}
						fieldValue.assign(predicate);
						fieldValue.slice(equalPosition, truePredicateLen + 1);
						fieldValue.trim();
					} else {
						// With no '=' after the '@', the rest of the predicate becomes fieldValue
						// and fieldName stays empty.
						fieldValue.assign(predicate);
						fieldValue.removeFirst(1);
						fieldValue.trim();
					}
					if (isParentCall != true) {
						target = this.getFirstChild();
						if (target != null) {
							for (int i = 0; i < this.getChildCount(); i++) {
								target = this.getChild(i);
								if (target.matchesName(step)) {
									if (target.matchesField(fieldName, fieldValue)) {
										break;
									}
								}
							}
							// The loop can end on the last child without a break, so the match is
							// checked again before target is kept.
							if (target.matchesName(step) == false || target.matchesField(fieldName, fieldValue) == false) {
								target = null;
							}
						}
					} else if (this.matchesField(fieldName, fieldValue) == false) {
						return null;
					}
				} else if (predicate.startsWith("last()")) {
					int skip = 0;
					int minusPos = 0;
					// last()-n skips n name matches counting back from the end, so last()-1 picks
					// the second-to-last matching child; a non-numeric n makes the whole select
					// return null.
					if ((minusPos = predicate.indexOf("-")) > -1) {
						TextBuffer temp = new TextBuffer();
						temp.assign(predicate);
						temp.removeFirst(minusPos + 1);
						temp.trim();
						if (!isNumeric(temp)) {
							return null;
						}
						skip = temp.toInt();
					}
					target = this.getLastChild();
					int i;
					if (target != null) {
						for (i = this.getChildCount() - 1; i >= 0; i--) {
							target = this.getChild(i);
							if (target.matchesName(step)) {
								if (skip == 0) {
									break;
								}
								skip--;
							}
						}
						// i below zero means the loop ran out without a break, i.e. fewer than
						// skip+1 children matched the name.
						if (i < 0) {
							target = null;
						}
					}
				} else {
					// Any other predicate form makes the step fail.
					return null;
				}
			} else {
				if (isParentCall != true) {
					target = this.getFirstChild();
					if (target != null) {
						for (int i = 0; i < this.getChildCount(); i++) {
							target = this.getChild(i);
							if (target.matchesName(step)) {
								break;
							}
						}
						// The loop can end on the last child without a match, so the name is
						// checked again before target is kept.
						if (target.matchesName(step) == false) {
							target = null;
						}
					}
				}
			}
		}
		// On a parent call the walk continues from this node whatever the step was, so '.', '..'
		// and a passed predicate act only as filters there.
		if (isParentCall == true) {
			target = this;
		}
		// A null target ends the walk and null is returned even when tokens remain.
		if (tokenizer.hasMoreTokens() && target != null) {
			return target.select(tokenizer, false);
		}
		return target;
	}

	// boolean MatchesName(TextBuffer)
	private boolean matchesName(TextBuffer step) {
		// A null or empty step or "*" matches any node; otherwise the result is TextBuffer.matches
		// against the tag name.
		if (step != null && step.length() != 0 && !step.sameAs("*")) {
			if (step.matches(this.getTagName())) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	// DataNode getFirstChild()
	private DataNode getFirstChild() {
		if (this.getChildCount() == 0) {
			return null;
		} else {
			return this.getChild(0);
		}
	}

	// DataNode getLastChild()
	private DataNode getLastChild() {
		if (this.getChildCount() == 0) {
			return null;
		} else {
			return this.getChild(this.getChildCount() - 1);
		}
	}

	// boolean MatchesField(TextBuffer, TextBuffer)
	private boolean matchesField(TextBuffer fieldName, TextBuffer fieldValue) {
		// True when any field whose name matches holds the given value per sameAs; every field
		// with a matching name is tried.
		FieldDef field;
		for (int i = 0; i < this.fields.size(); i++) {
			field = (FieldDef)this.fields.get(i);
			if (fieldName.matches(field.getName())) {
				if (fieldValue.sameAs(field.getValue())) {
					return true;
				}
			}
		}
		return false;
	}


	// boolean IsNumeric(TextBuffer)
	public static boolean isNumeric(TextBuffer input) {
		// Only ASCII digits count, so signs, spaces and an empty buffer all give false; "-1" is
		// rejected, which keeps negative positions out of select.
		if (input.length() == 0) {
			return false;
		}

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}

		return true;
	}

	// void PadNumber(int, int, TextBuffer)
	public static void padNumber(int number, int length, TextBuffer retVal) {
		// Example: number 42 with length 5 gives "00042"; number 123456 with length 4 is cut to
		// "1234".
		retVal.clear();
		retVal.appendInt(number);
		if (length > retVal.length()) {
			int nullLen = length - retVal.length();
			TextBuffer nullStr = new TextBuffer();
			for (int j = 0; j < nullLen; j++) {
				nullStr.append("0");
			}
			nullStr.append(retVal.getText());
			retVal.assign(nullStr);
		} else {
			retVal.truncate(length);
		}
	}


	// slashToDot replaces / with . and prefixes a leading / with an underscore;
	// dotToSlash reverses this.
	public static void slashToDot(TextBuffer input) {
		if (input.length() > 0 && input.indexOfChar('/') != -1) {
			// If the first character is a forward slash, put an underscore before it.
			if (input.charAt(0) == '/') {
				// Add underscore at the beginning
				TextBuffer newField = new TextBuffer();
				newField.append("_");
				newField.append(input.getText());
				input.setText(newField.getText());
			}
			// Replace all occurrences of / with .
			input.replaceAll("/", ".");
		}
	}


	/**
	 * Example: "_.A.B" becomes "/A/B", undoing slashToDot; text without a dot is left unchanged.
	 */
	public static void dotToSlash(TextBuffer input) {
		if (input.length() > 0 && input.indexOfChar('.') != -1) {
			// If the text starts with "_.", remove the underscore.
			if (input.startsWith("_.")) {
				input.removeFirst(1);
			}
			// Replace all occurrences of . with /
			input.replaceAll(".", "/");
		}
	}

	// IDoc segment names of the node's members
	public String getSegmentType() {
		// Segment accessors store their values in the general properties: segment type in tag
		// name, definition in namespace, parent name in uri, description in label, max occurs in
		// offset, min occurs in length, level in maxLength, segment length in precision and
		// segment number in occurs. Setting either name of a pair changes both, so setMinOccurs
		// also sets the padding width unformat uses.
		return getTagName();
	}

	public int setSegmentType(String segmentType) {
		return setTagName(segmentType);
	}

	public String getSegmentDefinition() {
		return getNamespace();
	}

	public int setSegmentDefinition(String definition) {
		return setNamespace(definition);
	}

	public int setParentName(String parentName) {
		return setUri(parentName);
	}

	public int setDescription(String text) {
		return setLabel(text);
	}

	public int setMaxOccurs(int maxOccurs) {
		return setOffset(maxOccurs);
	}

	public int setMinOccurs(int minOccurs) {
		return setLength(minOccurs);
	}

	public int setLevel(int level) {
		return setMaxLength(level);
	}

	public int setSegmentLength(int segmentLength) {
		return setPrecision(segmentLength);
	}

	public int getSegmentNumber() {
		return getOccurs();
	}

	public int setSegmentNumber(int number) {
		return setOccurs(number);
	}

	/**
	 * Switches the same multi-byte width mode that format and unformat use.
	 */
	protected int setFixNonUnicode(boolean fix) {
		return setMultiByte(fix);
	}

	/**
	 * Both writers append to output without clearing it first.
	 */
	public void writeData(TextBuffer output) {
		format(output);
	}

	public void writeXml(TextBuffer output) {
		toXml(output);
	}

	/**
	 * Returns the live children list, so changes to it alter this node.
	 */
	public Vector getChildren() {
		return children;
	}
}
