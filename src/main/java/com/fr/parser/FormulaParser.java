package com.fr.parser;

import antlr.ANTLRException;
import antlr.RecognitionException;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import com.fr.stable.script.NodeStrTransfer;
import com.fr.general.FArray;
import com.fr.utils.FunctionStrTransferRegistry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses formula text. From the loosest binding to the tightest:
 * <pre>
 * a || b    a &amp;&amp; b
 * a = b  a == b  a != b  a &lt;&gt; b  a &lt; b  a &lt;= b  a &gt; b  a &gt;= b
 * a + b  a - b     a * b  a / b  a % b     -a  +a  !a
 * 12  1.5  "text"  true  false  (a)  [a, b]  NAME(a, b)  $parameter  name
 * A1  A1:B3  'Sheet 1'!A1  Sheet1!A1:B2  &amp;A1
 * A1[B1:2,C1:+1;D1:-1]  A1[!0]  A1{condition}  A1[start:end]
 * </pre>
 * In the layered coordinate "[left;up]" each side is "!0" (every cell) or steps "cell:index"; "[!0]"
 * alone takes every cell on both sides.
 */
public final class FormulaParser {

    private final String text;
    private int pos;

    private FormulaParser(String text) {
        this.text = text;
    }

    /**
     * @param statement formula text, with or without its leading "="
     */
    public static Expression parse(String statement) throws ANTLRException {
        // Null is read as empty text, which fails in primary with "unexpected end".
        String s = statement == null ? "" : statement.trim();
        FormulaParser parser = new FormulaParser(s.startsWith("=") ? s.substring(1) : s);
        Node root = parser.or();
        // The whole text must be used: "1 2" fails at the '2'.
        if (parser.more()) {
            throw parser.error("unexpected '" + parser.text.charAt(parser.pos) + "'");
        }
        return new Expression(root);
    }

    private RecognitionException error(String message) {
        // The line is always 1 and the column is 1-based, both in the text after any "=".
        return new RecognitionException(message + " in formula " + text, null, 1, pos + 1);
    }

    private boolean more() {
        // Skipping whitespace here means peek, accept and expect all pass over leading blanks.
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length();
    }

    private boolean peek(String s) {
        return more() && text.startsWith(s, pos);
    }

    private boolean accept(String s) {
        if (peek(s)) {
            pos += s.length();
            return true;
        }
        return false;
    }

    private void expect(String s) throws ANTLRException {
        if (!accept(s)) {
            throw error("'" + s + "' expected");
        }
    }

    /**
     * Accepts the first of the operators that stands next; list longer operators before their
     * prefixes.
     */
    private String operator(String... ops) {
        for (String op : ops) {
            // This keeps "!" from taking the start of "!=" and "<" from taking the start of "<>",
            // whatever order the operators are listed in.
            if (peek(op) && !(op.equals("!") && peek("!=")) && !(op.equals("<") && peek("<>"))) {
                pos += op.length();
                return op;
            }
        }
        return null;
    }

    private Node or() throws ANTLRException {
        Node node = and();
        while (accept("||")) {
            // The loop makes the operators left-associative: a - b - c is (a - b) - c.
            node = new Binary("||", node, and());
        }
        return node;
    }

    private Node and() throws ANTLRException {
        Node node = comparison();
        while (accept("&&")) {
            node = new Binary("&&", node, comparison());
        }
        return node;
    }

    private Node comparison() throws ANTLRException {
        Node node = sum();
        // "==" comes before "=" and "<=" before "<", so neither is split. Comparisons chain: 1 < 2
        // < 3 is (1 < 2) < 3, where true counts as 1.
        for (String op; (op = operator("==", "!=", "<>", "<=", ">=", "=", "<", ">")) != null; ) {
            node = new Binary(op, node, sum());
        }
        return node;
    }

    private Node sum() throws ANTLRException {
        Node node = product();
        for (String op; (op = operator("+", "-")) != null; ) {
            node = new Binary(op, node, product());
        }
        return node;
    }

    private Node product() throws ANTLRException {
        Node node = unary();
        for (String op; (op = operator("*", "/", "%")) != null; ) {
            node = new Binary(op, node, unary());
        }
        return node;
    }

    private Node unary() throws ANTLRException {
        String op = operator("-", "+", "!");
        // Recursion allows stacked signs: "--1" is -(-1). Unary binds tighter than "*", so -a*b is
        // (-a)*b.
        return op == null ? primary() : new Unary(op, unary());
    }

    private Node primary() throws ANTLRException {
        // Reached on text ending after an operator, as in "1 +".
        if (!more()) {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);
        if (Character.isDigit(c)) {
            return number();
        }
        if (c == '"' || c == '\'') {
            int start = pos;
            String value = quoted(c);
            // Single-quoted text names a sheet only when "!" (not "!=") follows it at once.
            // Otherwise it is text like double-quoted text.
            if (c == '\'' && text.startsWith("!", pos) && !text.startsWith("!=", pos)) {
                pos++;
                return new SheetIntervalLiteral(value, cellRange(name()));
            }
            // The source text, with quotes and escapes, is kept so the formula is written back as
            // it was typed.
            return new Literal(value, text.substring(start, pos));
        }
        if (accept("(")) {
            Node inner = or();
            expect(")");
            return new Paren(inner);
        }
        if (accept("[")) {
            List<Node> items = new ArrayList<Node>();
            if (!accept("]")) {
                do {
                    items.add(or());
                } while (accept(","));
                expect("]");
            }
            // "[]" gives an empty array.
            return new ArrayNode(items.toArray(new Node[items.size()]));
        }
        if (c == '$') {
            int start = pos;
            // All leading "$" are kept in the name. name(false) accepts an empty name, so a lone
            // "$" is a parameter.
            while (pos < text.length() && text.charAt(pos) == '$') {
                pos++;
            }
            return new Param(text.substring(start, pos) + name(false));
        }
        if (accept("&")) {
            return new CRAddress(cell(name()));
        }
        String name = name();
        // accept skips blanks, so "SUM (1)" is a call too.
        if (accept("(")) {
            List<Node> args = new ArrayList<Node>();
            if (!accept(")")) {
                do {
                    args.add(or());
                } while (accept(","));
                expect(")");
            }
            return new FuncCall(name, args.toArray(new Node[args.size()]));
        }
        // No blanks are skipped here: "Sheet1 !A1" is not a sheet reference.
        if (text.startsWith("!", pos) && !text.startsWith("!=", pos)) {
            pos++;
            return new SheetIntervalLiteral(name, cellRange(name()));
        }
        // Checked after calls and sheets, so "TRUE(...)" stays a function call. Either case is
        // accepted.
        if ("true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name)) {
            return new Literal(Boolean.valueOf(name), name);
        }
        // A name that validates as a cell is a reference. Any other name is left to the name
        // spaces.
        return ColumnRow.validate(ColumnRow.valueOf(name)) ? cellRange(name) : new Ambiguity(name);
    }

    private Node number() {
        int start = pos;
        // The loop reads digits with at most one '.', and only a '.' followed by a digit. "1.2.3"
        // stops at the second '.', and "1." stops before its '.'. ".5" never reaches here, since
        // primary needs a leading digit.
        while (pos < text.length() && (Character.isDigit(text.charAt(pos))
                || text.charAt(pos) == '.' && text.lastIndexOf('.', pos - 1) < start
                && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
            pos++;
        }
        String s = text.substring(start, pos);
        // Text with a '.' becomes a Double. Whole text becomes the smallest fitting type: "7" is
        // an Integer, "3000000000" a Long, anything larger a BigInteger.
        return new Literal(s.indexOf('.') >= 0 ? (Object) Double.valueOf(s) : Operation.narrow(new BigInteger(s)), s);
    }

    private String quoted(char quote) throws ANTLRException {
        StringBuilder sb = new StringBuilder();
        for (pos++; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c == quote) {
                pos++;
                return sb.toString();
            }
            // A backslash takes the next character as it is, so \" puts a quote in the text and
            // "\n" gives "n". A backslash as the last character is kept.
            sb.append(c == '\\' && pos + 1 < text.length() ? text.charAt(++pos) : c);
        }
        throw error("unclosed string");
    }

    private String name() throws ANTLRException {
        more();
        return name(true);
    }

    private String name(boolean required) throws ANTLRException {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        // A name cannot be empty or start with a digit. Letters beyond ASCII are accepted.
        if (required && (pos == start || Character.isDigit(text.charAt(start)))) {
            throw error("name expected");
        }
        return text.substring(start, pos);
    }

    private ColumnRow cell(String name) throws ANTLRException {
        ColumnRow columnRow = ColumnRow.valueOf(name);
        if (!ColumnRow.validate(columnRow)) {
            throw error("cell expected, not '" + name + "'");
        }
        return columnRow;
    }

    private ColumnRowRange cellRange(String name) throws ANTLRException {
        ColumnRowLiteral from = cellLiteral(name);
        // name() skips blanks, so "A1: B3" is a range too.
        return new ColumnRowRange(from, accept(":") ? cellLiteral(name()) : null);
    }

    private ColumnRowLiteral cellLiteral(String name) throws ANTLRException {
        ColumnRow target = cell(name);
        ColumnRowLocation[] location = new ColumnRowLocation[2];
        Node[] index = new Node[2];
        // A location is tried first; if it fails the bracket is read again as an index. "A1[B1:2]"
        // is a location, while "A1[1]" is an index because "1" is no cell.
        if (accept("[") && !location(location)) {
            index(index);
        }
        Node condition = null;
        if (accept("{")) {
            condition = or();
            expect("}");
        }
        // An index may also follow the condition, as in "A1{c}[1:3]", but only where no index came
        // before.
        if (index[0] == null && accept("[")) {
            index(index);
        }
        return new ColumnRowLiteral(target, location[0], location[1], condition, index[0], index[1]);
    }

    /**
     * Reads "left;up]" into the two sides; on text of another form goes back and answers false.
     */
    private boolean location(ColumnRowLocation[] sides) {
        int start = pos;
        try {
            if (accept("!0") && accept("]")) {
                sides[0] = sides[1] = ColumnRowLocation.ALL;
                return true;
            }
            // Back to just after "[" when "!0" is not alone, as in "[!0;B1:1]".
            pos = start;
            sides[0] = side();
            if (accept(";")) {
                sides[1] = side();
            } else if (sides[0] == null) {
                throw error("location expected");
            }
            expect("]");
            return true;
        } catch (ANTLRException e) {
            // Any failure undoes both the position and the sides, so the caller can read an index
            // from the same place.
            pos = start;
            sides[0] = sides[1] = null;
            return false;
        }
    }

    private ColumnRowLocation side() throws ANTLRException {
        if (accept("!0")) {
            return ColumnRowLocation.ALL;
        }
        if (peek(";") || peek("]")) {
            return null;
        }
        List<LocationDim> dims = new ArrayList<LocationDim>();
        do {
            ColumnRow columnRow = cell(name());
            int op = LocationDim.ABSOLUTE;
            int index = 0;
            if (accept(":")) {
                // ":+n" steps forward, ":-n" steps backward and ":n" is absolute. A cell without
                // ":" is absolute with index 0.
                op = accept("+") ? LocationDim.FORWARD : accept("-") ? LocationDim.BACKWARD : LocationDim.ABSOLUTE;
                more();
                int start = pos;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
                if (start == pos) {
                    throw error("index expected");
                }
                index = Integer.parseInt(text.substring(start, pos));
            }
            dims.add(new LocationDim(columnRow, op, index));
        } while (accept(","));
        return new ColumnRowLocation(dims.toArray(new LocationDim[dims.size()]));
    }

    private void index(Node[] index) throws ANTLRException {
        index[0] = or();
        // "[start:end]"; the end is null for "[n]".
        index[1] = accept(":") ? or() : null;
        expect("]");
    }

    /**
     * A part of a parsed formula whose text is its {@link #exString} with nothing rewritten.
     */
    private abstract static class Part implements Node {

        /**
         * With a null calculator, nested parts print through toString as well, so nothing is
         * rewritten.
         */
        public String toString() {
            return exString(null);
        }
    }

    /**
     * @return the node's text rewritten by the calculator, as it is without one
     */
    private static String ex(Node node, CalculatorProvider calculator) {
        return calculator == null ? node.toString() : node.exString(calculator);
    }

    private static String exStrings(Node[] nodes, CalculatorProvider calculator) {
        String[] texts = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            texts[i] = ex(nodes[i], calculator);
        }
        return StableUtils.join(texts, ", ");
    }

    /**
     * A number, text or boolean written in the formula.
     */
    private static final class Literal extends Part {
        private final Object value;
        private final String text;

        Literal(Object value, String text) {
            this.value = value;
            this.text = text;
        }

        public Object eval(CalculatorProvider calculator) {
            return value;
        }

        public String exString(CalculatorProvider calculator) {
            return text;
        }

        public void traversal(List nodes) {
            nodes.add(this);
        }
    }

    /**
     * "$name": a parameter, asked of the name spaces as the text "$name".
     */
    private static final class Param extends Part {
        private final String name;

        Param(String name) {
            this.name = name;
        }

        public Object eval(CalculatorProvider calculator) {
            // The name space is asked for the text with its dollars, as in "$name".
            return calculator.resolveVariable(name);
        }

        public String exString(CalculatorProvider calculator) {
            return name;
        }

        public void traversal(List nodes) {
            nodes.add(this);
        }
    }

    /**
     * A part written in parentheses.
     */
    private static final class Paren extends Part {
        private final Node inner;

        Paren(Node inner) {
            this.inner = inner;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            return inner.eval(calculator);
        }

        public String exString(CalculatorProvider calculator) {
            return "(" + ex(inner, calculator) + ")";
        }

        public void traversal(List nodes) {
            nodes.add(this);
            inner.traversal(nodes);
        }
    }

    /**
     * "[a, b]": an array.
     */
    private static final class ArrayNode extends Part {
        private final Node[] items;

        ArrayNode(Node[] items) {
            this.items = items;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            // Items are evaluated in order; an evaluation error stops the whole array.
            FArray array = new FArray();
            for (Node item : items) {
                array.add(item.eval(calculator));
            }
            return array;
        }

        public String exString(CalculatorProvider calculator) {
            return "[" + exStrings(items, calculator) + "]";
        }

        public void traversal(List nodes) {
            nodes.add(this);
            for (Node item : items) {
                item.traversal(nodes);
            }
        }
    }

    /**
     * "-a", "+a", "!a".
     */
    private static final class Unary extends Part {
        private final String op;
        private final Node operand;

        Unary(String op, Node operand) {
            this.op = op;
            this.operand = operand;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            Object value = operand.eval(calculator);
            if (op.equals("!")) {
                return !Operation.toBoolean(value);
            }
            // Minus is computed as 0 - a. Plus returns the value untouched, with no conversion to
            // a number.
            return op.equals("-") ? Operation.binary("-", Integer.valueOf(0), value) : value;
        }

        public String exString(CalculatorProvider calculator) {
            return op + ex(operand, calculator);
        }

        public void traversal(List nodes) {
            nodes.add(this);
            operand.traversal(nodes);
        }
    }

    /**
     * "a op b"; "&&" and "||" evaluate b only where a leaves the answer open.
     */
    private static final class Binary extends Part {
        private final String op;
        private final Node left;
        private final Node right;

        Binary(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            if (op.equals("&&")) {
                // Java's && and || skip the right side once the left decides.
                return Operation.toBoolean(left.eval(calculator)) && Operation.toBoolean(right.eval(calculator));
            }
            if (op.equals("||")) {
                return Operation.toBoolean(left.eval(calculator)) || Operation.toBoolean(right.eval(calculator));
            }
            return Operation.binary(op, left.eval(calculator), right.eval(calculator));
        }

        public String exString(CalculatorProvider calculator) {
            // Operators are written with single spaces whatever the source: "1+2" comes back as "1
            // + 2".
            return ex(left, calculator) + " " + op + " " + ex(right, calculator);
        }

        public void traversal(List nodes) {
            nodes.add(this);
            left.traversal(nodes);
            right.traversal(nodes);
        }
    }

    /**
     * "NAME(a, b)": a call of the function the calculator finds for the name; an unknown name gives
     * {@link Primitive#ERROR_NAME}. The function is found once, so it keeps what it works out
     * between calls.
     */
    private static final class FuncCall extends Part {
        private final String name;
        private final Node[] args;
        private Function function;

        FuncCall(String name, Node[] args) {
            this.name = name;
            this.args = args;
        }

        private Function function(CalculatorProvider calculator) {
            if (function == null) {
                // Only a found function is cached, so a missing one is looked up again on each
                // call. The function is kept from the first calculator that finds it.
                function = calculator.resolveMethod(name);
            }
            return function;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            Function f = function(calculator);
            return f == null ? Primitive.ERROR_NAME : f.evaluate(args, calculator);
        }

        public String exString(CalculatorProvider calculator) {
            String ex = name + "(" + exStrings(args, calculator) + ")";
            // Without a calculator no function is looked up, so the text is never rewritten.
            Function f = calculator == null ? null : function(calculator);
            if (f instanceof NodeStrTransfer && FunctionStrTransferRegistry.getInstance().contains(f.getClass())) {
                return ((NodeStrTransfer) f).exString(ex, args, calculator);
            }
            return ex;
        }

        public void traversal(List nodes) {
            nodes.add(this);
            for (Node arg : args) {
                arg.traversal(nodes);
            }
        }
    }
}
