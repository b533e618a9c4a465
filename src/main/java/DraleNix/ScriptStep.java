package DraleNix;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyword of a parsed RSB script, run by its name: script (children, for its method), info (input defaults),
 * set (attr = [expression]), call (an operation; the body runs per result item), push (the item, or an operation's
 * items, into the script's output), alias (name = op with preset parameters, called as an op), import (lib, prefix, alias:
 * op names through a library). Other elements run their children.
 */
public class ScriptStep {
    final XmlElement element;

    ScriptStep(XmlElement element) {
        this.element = element;
    }

    String name() {
        return element.localName == null ? element.getName() : element.localName;
    }

    String attr(String name) {
        return element.getAttribute(name);
    }

    void runChildren(ExecContext ctx) throws ApiException {
        for (XmlElement child : element.children) {
            if (child.payload instanceof ScriptStep) {
                ((ScriptStep) child.payload).run(ctx);
            }
        }
    }

    void run(ExecContext ctx) throws ApiException {
        switch (name()) {
            case "script":
                if (attr("method") == null || attr("method").equalsIgnoreCase(ctx.method)) {
                    runChildren(ctx);
                }
                break;
            case "info":
                for (XmlElement child : element.children) {
                    String input = "input".equals(child.localName) ? child.getAttribute("name") : null;
                    if (input != null && child.getAttribute("default") != null && StringUtil.isEmpty(ctx.input.get(input))) {
                        ctx.input.set(input, child.getAttribute("default"));
                    }
                }
                break;
            case "set": {
                String target = attr("attr");
                String value = evaluate(attr("value"), ctx);
                if (target.startsWith("_input.")) {
                    ctx.input.set(target.substring(7), value);
                } else {
                    ctx.current.set(target.contains(".") ? target.substring(target.indexOf('.') + 1) : target, value);
                }
                break;
            }
            case "call": {
                OutputSink in = "_input".equals(attr("in")) ? ctx.input : ctx.current;
                OutputSink saved = ctx.current;
                try {
                    for (OutputSink item : ctx.call(attr("op"), in)) {
                        ctx.current = item;
                        runChildren(ctx);
                    }
                } finally {
                    ctx.current = saved;
                }
                break;
            }
            case "alias": {
                KeywordElement keyword = new KeywordElement(attr("name"), element.line);
                for (int i = 0; i < element.attributeNames.size(); i++) {
                    String n = (String) element.attributeNames.get(i);
                    if (!n.equalsIgnoreCase("name") && !n.equalsIgnoreCase("op") && !n.contains(":")) {
                        keyword.children.add(new ParameterBlock(n, (String) element.attributeValues.get(i)));
                    }
                }
                KeywordTargets.getMap().put(attr("name"), attr("op"));
                ctx.aliases.put(attr("name").toLowerCase(), new AliasKeyword(keyword));
                break;
            }
            case "import":
                ctx.symbols.addImport(attr("lib"), attr("prefix"), attr("alias"));
                break;
            case "push":
                if (attr("op") != null) {
                    ctx.output.addAll(ctx.call(attr("op"), ctx.current));
                } else {
                    ctx.output.add(ctx.current == ctx.input ? ctx.input.copy() : ctx.current);
                }
                break;
            default:
                runChildren(ctx);
        }
    }

    /** A value with [name | formatter(args) | ...] parts: _input.x is an input, x an attribute of the current item. */
    static String evaluate(String value, ExecContext ctx) throws ApiException {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            int open = value.indexOf('[', i);
            int close = open < 0 ? -1 : value.indexOf(']', open);
            if (open < 0 || close < 0) {
                sb.append(value.substring(i));
                break;
            }
            sb.append(value, i, open);
            String result = null;
            String[] parts = value.substring(open + 1, close).split("\\|");
            for (int p = 0; p < parts.length; p++) {
                String part = parts[p].trim();
                if (p == 0) {
                    result = part.startsWith("_input.") ? ctx.input.get(part.substring(7)) : ctx.current.get(part);
                } else {
                    result = format(part, result);
                }
            }
            sb.append(result == null ? "" : result);
            i = close + 1;
        }
        return sb.toString();
    }

    private static String format(String call, String value) throws ApiException {
        int paren = call.indexOf('(');
        String name = (paren < 0 ? call : call.substring(0, paren)).trim();
        List<String> args = new ArrayList<String>();
        if (paren >= 0) {
            for (String a : call.substring(paren + 1, call.lastIndexOf(')')).split(",")) {
                a = a.trim();
                if (a.length() > 1 && (a.startsWith("'") && a.endsWith("'") || a.startsWith("\"") && a.endsWith("\""))) {
                    a = a.substring(1, a.length() - 1);
                }
                if (!a.isEmpty()) {
                    args.add(a);
                }
            }
        }
        switch (name.toLowerCase()) {
            case "def":
                return StringUtil.isEmpty(value) ? (args.isEmpty() ? "" : args.get(0)) : value;
            case "toupper":
                return value == null ? null : value.toUpperCase();
            case "tolower":
                return value == null ? null : value.toLowerCase();
            default:
                Formatter formatter = Formatter.BY_NAME.get(name.toLowerCase());
                if (formatter != null) {
                    return formatter.format(value, args.toArray(new String[0]));
                }
                throw new ApiException("rsb:formatter", "The formatter '" + name + "' is not supported.");
        }
    }

    /** Writes the keyword as a call of the script runtime; a keyword with a body runs it per item (call) or once (if). */
    void write(ScriptWriter writer) throws FormatException {
        if (element.payload instanceof ScriptStep && !"info".equals(name())) {
            boolean body = element.children.stream().anyMatch(c -> c.payload instanceof ScriptStep);
            writer.write((body ? "call".equals(name()) ? "while (" : "if (" : "") + writer.getContextVar() + ".exec(\"rsb:" + name() + "\"");
            for (int i = 0; i < element.attributeNames.size(); i++) {
                writer.write(", \"" + element.attributeNames.get(i) + "=" + String.valueOf(element.attributeValues.get(i)).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"");
            }
            if (!body) {
                writer.write(")").endStatement();
                return;
            }
            writer.write(")) {").newLine().indent();
            for (XmlElement child : element.children) {
                if (child.payload instanceof ScriptStep) {
                    ((ScriptStep) child.payload).write(writer);
                }
            }
            writer.outdent().write("}").newLine();
        }
    }
}
