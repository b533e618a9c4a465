/*
 * Parses script text into an element tree and runs or translates it. Parsing feeds text through a
 * new ParseContext that calls back into this object as both sink and listener. The callbacks turn
 * literal text, declarations and processing instructions into print elements under the current
 * element and collect failures in errorLog, which parse checks once all text is emitted. The root
 * element's payload becomes the ScriptRoot that run executes inside the script's namespace and
 * that writeScript renders as class source, an ASP page or a JSP page.
 */
package DraleNix;

import java.io.File;
import java.util.Vector;

public class ScriptRunner implements ScriptSink, ScriptListener {
	/**
	 * Print node of the most recent print element, reused to append more text while the current
	 * element is still lastNode; cleared at each end element.
	 */
	private PrintNode parseSink;
	/**
	 * Callback errors are appended here during parse; any non-empty content makes parse fail.
	 */
	private String errorLog;
	private XmlElement lastNode;
	public XmlElement rootNode = null;
	public ScriptRoot scriptRoot = null;
	private String scriptFileName;
	private String scriptName = null;
	public boolean printXml = true;
	private ParseContext parseContext;
	private StringBuffer textBuffer = new StringBuffer();
	/**
	 * Set by text, declarations and processing instructions; at the next start or end element it
	 * triggers flushText of raw text buffered since.
	 */
	private boolean hasPendingText = false;
	private String scriptText = "";
	private boolean debugMode = false;
	private String rtk = null;
	private String outputName = null;
	private String prefix = null;
	/**
	 * False from the start of an element in a raw namespace until the next end element; onText
	 * ignores text meanwhile.
	 */
	private boolean textEnabled = true;

	public ScriptRunner(String fileName) {
		// A null name leaves both file name and script name null, so parseScriptFile refuses to
		// run and run pushes no namespace.
		if (fileName != null) {
			this.scriptFileName = ScriptUtil.resolvePath(null, fileName);
			this.scriptName = ScriptUtil.getScriptName(this.scriptFileName);
		}
		this.lastNode = null;
		this.parseSink = null;
	}

	public ScriptRunner(String scriptFileName, String scriptName) {
		this.scriptFileName = scriptFileName;
		this.scriptName = scriptName;
		this.lastNode = null;
		this.parseSink = null;
	}

	@Override
	public ScriptRoot getScriptRoot() {
		return this.scriptRoot;
	}

	@Override
	public void run(ExecContext context) throws FormatException {
		// The pop in finally matches the push under the same null check, so the namespace stack
		// stays balanced even when execution throws.
		try {
			if (this.scriptName != null) {
				context.namespaces.push(this.scriptName);
			}
			if (this.scriptRoot != null) {
				this.scriptRoot.execute(context);
			}
		} finally {
			if (this.scriptName != null)
				context.namespaces.pop();
		}

	}

	/**
	 * Chooses the output form by the writer's runtime type; any other writer gets an unsupported
	 * call for the script element.
	 */
	public void writeScript(ScriptWriter writer, String path) throws FormatException {
		if (writer instanceof CSharpWriter) {
			writeCSharpScript((CSharpWriter) writer, path);
		} else if (writer instanceof AspWriter) {
			writeAspPage((AspWriter) writer, path);
		} else if (writer instanceof JspWriter) {
			writeJspPage((JspWriter) writer, path);
		} else {
			writer.unsupported("rsb:script");
		}

	}

	/**
	 * Needs a parsed scriptRoot. The header block, package line and imports come first, then a
	 * class named from the path whose body the root writes in the order info, body, methods,
	 * fields, followed by the two entry-point methods and the closing brace.
	 */
	private void writeCSharpScript(CSharpWriter writer, String path) throws FormatException {
		writer.write("/*#");
		writer.write("using RSSBus.core").endStatement();
		writer.write("using System.Reflection").endStatement();
		writer.write("#*/").newLine();
		writer.writeFormat("package {0}", new String[]{ScriptWriter.toPackageName(path, true)}).endStatement().newLine();
		writer.write("import core.*").endStatement();
		writer.write("import rssbus.*").endStatement();
		writer.write("import rssbus.oputils.common.*").endStatement();
		writer.write("import java.io.*").endStatement();
		writer.newLine();
		String className = ScriptWriter.toClassName(path);
		writer.write("/*#[Obfuscation(Feature = \"rename /type:" + ScriptWriter.toPackageName(path, false) + "."
				+ className + "\", Exclude = true)]#*/").newLine();
		writer.writeFormat("public class {0} extends RSBRootKeyWord implements RSBLocalExecutable ",
				new String[]{className}).write("{").newLine().newLine().indent();
		this.scriptRoot.writeInfo(writer, className);
		this.scriptRoot.writeBody(writer, false);
		this.scriptRoot.writeMethods(writer, false);
		this.scriptRoot.writeFields(writer, false);
		writer.write("public RSBRootKeyWord getRootKeyWord() { return this; } ").newLine().newLine();
		writer.write("public void execRSB(RSBIntContext ");
		writer.inline().write(") throws RSBException { Exec(this, ");
		writer.inline().write("); }").newLine();
		writer.outdent().write("}").newLine();
	}

	private void writeAspPage(AspWriter writer, String path) throws FormatException {
		String name = (new File(path)).getName();
		// Excluded names produce no output at all.
		if (!ScriptUtil.isExcluded(name)) {
			// The header opens a try block and indents, and the footer closes it with a catch and
			// outdents twice, so the page is balanced only when both sections are written.
			if (writer.hasSection("header", true)) {
				writer.write("<%@ Page Language=\"C#\" %>").newLine();
				writer.write("<%@ import Namespace=\"CData\" %>").newLine();
				writer.newLine();
				writer.write("<%").newLine().indent();
				writer.write("RSBContext ").write(writer.getContextVar()).write(" = null").endStatement();
				writer.write("try {").newLine().indent();
				writer.write(writer.getContextVar()).write(" = new RSBContext(\"" + writer.getParam("rtk", "") + "\")")
						.endStatement();
			}

			if (writer.hasSection("info", true)) {
				this.scriptRoot.writeInfo(writer, name);
			}

			if (writer.hasSection("body", true)) {
				this.scriptRoot.writeBody(writer, false);
			}

			if (writer.hasSection("footer", true)) {
				writer.outdent().write("} catch (Exception ex) {").newLine().indent();
				writer.write("if (").write(writer.getContextVar()).write(" != null) ").write(writer.getContextVar())
						.write(".Notify(ex)").endStatement();
				writer.write("else throw").endStatement();
				writer.outdent().write("}").newLine();
				writer.outdent().write("%>").newLine();
			}
		}

	}

	private void writeJspPage(JspWriter writer, String path) throws FormatException {
		String name = (new File(path)).getName();
		// Same section layout as the ASP page, but the context is built from the page's
		// application, request and response objects and the catch rethrows the caught Throwable
		// when no context exists.
		if (!ScriptUtil.isExcluded(name)) {
			if (writer.hasSection("header", true)) {
				writer.write("<%@ page contentType=\"text/html;charset=UTF-8\" language=\"java\" %>");
				writer.write("<%@ page import=\"cdata.*\" %>");
				writer.write("<%").newLine().indent();
				writer.write("RSBContext ").write(writer.getContextVar()).write(" = null").endStatement();
				writer.write("try {").newLine().indent();
				writer.write(writer.getContextVar()).write(" = new RSBContext(application, request, response, \""
						+ writer.getParam("rtk", "") + "\")").endStatement();
			}

			if (writer.hasSection("info", true)) {
				this.scriptRoot.writeInfo(writer, name);
			}

			if (writer.hasSection("body", true)) {
				this.scriptRoot.writeBody(writer, false);
			}

			if (writer.hasSection("footer", true)) {
				writer.outdent().write("} catch (Throwable ex) {").newLine().indent();
				writer.write("if (").write(writer.getContextVar()).write(" != null) ").write(writer.getContextVar())
						.write(".notify(ex)").endStatement();
				writer.write("else throw ex").endStatement();
				writer.outdent().write("}").newLine();
				writer.outdent().write("%>");
			}
		}

	}

	private void parseFile(String path) throws FormatException {
		String namespaceText;
		// With an excluded rtk the default constant is used in its place.
		if (ScriptUtil.isExcluded(this.rtk)) {
			namespaceText = ScriptUtil.resolveName(null, path, ScriptConstants.DEFAULT_RTK);
		} else {
			namespaceText = ScriptUtil.resolveName((ApiContext) null, path, this.rtk);
		}

		// The resolved value is passed as the script text and the path as the rule set, with no
		// prefix or suffix.
		this.parse(this.scriptName, path, namespaceText, (String) null, (String) null);
	}

	// Emits the buffered text without its trailing line break
	private void flushText() {
		int newline = this.textBuffer.lastIndexOf("\n");
		String rawText = null;
		// Only a line break at the very end is removed: in "abc\r\n" the newline is at 4 and a
		// '\r' at 3, giving "abc"; "a\nb" is emitted whole.
		if (newline != -1 && newline == this.textBuffer.length() - 1) {
			if (newline > 0) {
				char currentChar = this.textBuffer.charAt(newline - 1);
				if (currentChar == '\r') {
					--newline;
				}
			}

			rawText = this.textBuffer.substring(0, newline);
		} else {
			rawText = this.textBuffer.toString();
		}

		this.emitText(rawText);
	}

	private void emitText(String text) {
		try {
			XmlElement node = this.parseContext.currentElement;
			// Text arriving while no element is current is dropped.
			if (node == null) {
				return;
			}

			// Consecutive text for the same element is appended to one print node instead of
			// adding a sibling for each piece.
			if (node == this.lastNode && this.parseSink != null) {
				this.parseSink.append(text);
				return;
			}

			XmlElement element = new XmlElement(node, "http://www.scripting.example/ns?ScriptOps/v2/", "rsb:print", "rsb",
					"print", new Vector(), new Vector(), -1, -1, this.parseContext, this.parseContext.lineNumber);
			element.content.append(text);
			NodeOps.finish(element);
			node.addChild(element);
			this.lastNode = node;
			this.parseSink = (PrintNode) element.payload;
		} catch (FormatException formatException) {
			// The failure is recorded instead of thrown, so parsing continues and parse reports
			// all errors together.
			this.errorLog += "Code: " + formatException.getCode() + "\nMessage: "
					+ DecodeException.describe(formatException) + "\n";
		}

	}

	@Override
	public void onText(String text) {
		if (!this.textEnabled) {
			return;
		}
		if (text == null || text.length() == 0) {
			return;
		}

		// The whole text is emitted at once and the buffer emptied, so only raw text arriving
		// afterwards is left for flushText.
		this.textBuffer.append(text);
		this.emitText(this.textBuffer.toString());
		this.hasPendingText = true;
		this.textBuffer.setLength(0);
	}

	@Override
	public void onComment(String text) {
	}

	@Override
	public void onEndElement(String localName, String namespace, String qualifiedName, boolean containsChildren) {
		if (this.hasPendingText && this.textEnabled) {
			this.flushText();
		}

		// Any end element ends raw mode, and clearing parseSink below makes the next text start a
		// new print element.
		this.textEnabled = true;
		this.textBuffer.setLength(0);
		this.hasPendingText = false;
		XmlElement node = this.parseContext.currentElement;

		try {
			NodeOps.finish(node);
			if (this.parseSink != null) {
				this.parseSink = null;
			}
		} catch (FormatException ex) {
			this.errorLog += ex.getCode() + " -- " + ex.getDetail() + " -- " + DecodeException.describe(ex) + "\n";
		}

	}

	@Override
	public void onDoctype(String text) {
	}

	@Override
	public void onError(int code, String message) {
	}

	@Override
	public void onWarning(String message, String[] args) {
	}

	@Override
	public void onRawText(String text) {
		this.textBuffer.append(text);
	}

	@Override
	public void onDeclaration(String text) {
		if (text != null && text.length() != 0) {
			XmlElement node = this.parseContext.currentElement;
			if (node == null) {
				return;
			}

			try {
				XmlElement element = new XmlElement(node, "http://www.scripting.example/ns?ScriptOps/v2/", "rsb:print", "rsb",
						"print", new Vector(), new Vector(), -1, -1, this.parseContext, this.parseContext.lineNumber);
				// The declaration is put back into its markup and always gets its own print
				// element, leaving parseSink untouched.
				element.content.append("<!" + text + ">");
				NodeOps.finish(element);
				node.addChild(element);
			} catch (FormatException ex) {
				this.errorLog += "Code: " + ex.getCode() + "\nMessage: " + DecodeException.describe(ex) + "\n";
			}

			this.hasPendingText = true;
		}
	}

	@Override
	public void onProcessingInstruction(String text) {
		if (text != null && text.length() != 0) {
			XmlElement node = this.parseContext.currentElement;
			if (node == null) {
				return;
			}

			try {
				XmlElement element = new XmlElement(node, "http://www.scripting.example/ns?ScriptOps/v2/", "rsb:print", "rsb",
						"print", new Vector(), new Vector(), -1, -1, this.parseContext, this.parseContext.lineNumber);
				// Handled like declarations, but wrapped as a processing instruction.
				element.content.append("<?" + text + "?>");
				NodeOps.finish(element);
				node.addChild(element);
			} catch (FormatException ex) {
				this.errorLog += "Code: " + ex.getCode() + "\nMessage: " + DecodeException.describe(ex) + "\n";
			}

			this.hasPendingText = true;
		}
	}

	@Override
	public void onEntity(String name, String value) {
	}

	@Override
	public void onStartElement(String localName, String namespace, String qualifiedName, boolean containsChildren) {
		if (this.hasPendingText && this.textEnabled) {
			this.flushText();
		}

		// Inside an element from a raw namespace, text events are ignored until the next end
		// element.
		if (ElementRules.RULES.isRaw(namespace)) {
			this.textEnabled = false;
		}

		this.textBuffer.setLength(0);
		this.hasPendingText = false;
	}

	@Override
	public void onAttribute(String name, String value) {
	}

	public XmlElement getRootNode() throws DecodeException {
		// Moves the context's selection to the root as a side effect.
		this.parseContext.select("/");
		return this.parseContext.currentElement;
	}

	public boolean fileExists() {
		if (this.scriptFileName != null && !this.scriptFileName.equals("")) {
			// Any exception from the check counts as the file not existing.
			FileChecker checker = new FileAccess(null);

			try {
				return checker.exists(this.scriptFileName, "");
			} catch (Exception ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	public void parseScriptFile() throws FormatException {
		if (this.scriptFileName != null && !this.scriptFileName.equals("")) {
			// A missing file and an unset file name raise distinct messages.
			if (!this.fileExists()) {
				throw new FormatException("rsb:parse",
						"The file '" + this.scriptFileName + "' does not exist.");
			} else {
				this.parseFile(this.scriptFileName);
			}
		} else {
			throw new FormatException("rsb:parse", "The script filename should be specified.");
		}
	}

	public void parse(String scriptName, String ruleSet, String scriptText, String prefix, String suffix)
			throws FormatException {
		try {
			this.scriptName = scriptName;
			// A fresh context for each call, so nothing from an earlier parse carries over; the
			// debug flag must be set beforehand to take effect.
			this.parseContext = new ParseContext(this, this);
			this.parseContext.setDebug(this.debugMode);
			this.parseContext.setStrict(true);
			if (ruleSet == null) {
				ruleSet = "";
			}

			this.parseContext.namespace = ruleSet;
			this.parseContext.scriptName = scriptName;
			ParseSupport.begin(this.parseContext);
			// Reset after begin and before any text is emitted, since every emit can append
			// callback errors.
			this.errorLog = "";
			this.scriptText = scriptText;
			// With printXml on, prefix, text and suffix are wrapped in one rsb:script element that
			// declares the namespace under both prefixes, giving a single root.
			if (this.printXml) {
				this.parseContext.emit(
						"<rsb:script xmlns:rsb=\"http://www.scripting.example/ns?ScriptOps/v2/\" xmlns:RSB=\"http://www.scripting.example/ns?ScriptOps/v2/\">");
			}

			if (prefix != null) {
				this.parseContext.emit(prefix);
			}

			// Records the position reached after the wrapper and prefix, one line back, just
			// before the script text is emitted.
			this.parseContext.previousLine = this.parseContext.lineNumber - 1;
			this.parseContext.previousColumn = this.parseContext.columnNumber;
			this.textEnabled = true;
			this.parseContext.emit(scriptText);
			if (suffix != null) {
				this.parseContext.emit(suffix);
			}

			if (this.printXml) {
				this.parseContext.emit("</rsb:script>");
			}

			// Errors are checked only after the closing tag, so one parse can report many at once.
			if (!this.errorLog.equals("")) {
				throw new FormatException("rsb:parse", "\n" + this.errorLog);
			} else {
				this.locateRoot();
				if (this.scriptRoot == null) {
					throw new FormatException("rsb:parse",
							"The RSBScript being parsed is not a well structured XML document.");
				}
			}
		} catch (Exception ex) {
			// Every failure, including the ones thrown just above, is rethrown as a parse error
			// carrying errorLog and the description of the cause.
			throw new FormatException("rsb:parse", "\n" + this.errorLog + "\n " + DecodeException.describe(ex));
		}
	}

	private void locateRoot() throws DecodeException {
		this.parseContext.select("/");
		this.rootNode = this.parseContext.currentElement;
		// A root payload that is not a ScriptRoot fails the cast here, and parse wraps that
		// failure.
		this.scriptRoot = (ScriptRoot) this.rootNode.payload;
	}

	public String getOutput() {
		return this.outputName;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public void setDebugMode(boolean mode) {
		this.debugMode = mode;
	}

	public String getNamespace() {
		return this.rtk;
	}

	public void setNamespace(String namespace) {
		// Read by parseFile to resolve the script text.
		this.rtk = namespace;
	}

}
