package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.FArray;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import com.fr.stable.script.ValueConverter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Evaluates formulas. The names a formula uses are asked of the name spaces pushed on the
 * calculator, the last pushed first, then of the values {@link #set} on it; a function is the class
 * com.fr.function.NAME of the upper-cased name.
 */
public class Calculator implements CalculatorProvider {

    /** The attribute that holds the index of the sheet being written, as text. */
    public static final CalculatorKey SHEET_NUMBER_KEY = CalculatorKey.createKey("SHEET_NUMBER");

    private static final String FUNCTION_PACKAGE = "com.fr.function.";
    /**
     * Per thread: a space saved here reaches only calculators created later on the same thread.
     */
    private static final ThreadLocal<NameSpace> THREAD_SAVED_NAME_SPACE = new ThreadLocal<NameSpace>();

    private final List<NameSpace> nameSpaces = new ArrayList<NameSpace>();
    private final Map<String, Object> variables = CalculatorMap.createEmptyMap();
    /**
     * Values given by set are asked after every pushed name space, so a pushed space answering the
     * same name wins.
     */
    private final NameSpace variableSpace = ParameterMapNameSpace.create(variables);
    private final Map<CalculatorKey, Object> attributes = new HashMap<CalculatorKey, Object>();
    private final Map<String, Connection> connections = new HashMap<String, Connection>();
    private ColumnRow currentFromColumnRow;

    private Calculator() {
    }

    /**
     * @return a new calculator, with the name space saved on this thread pushed where there is one
     */
    public static Calculator createCalculator() {
        Calculator calculator = new Calculator();
        // The saved space is pushed first, so every space pushed afterwards is asked before it.
        if (THREAD_SAVED_NAME_SPACE.get() != null) {
            calculator.pushNameSpace(THREAD_SAVED_NAME_SPACE.get());
        }
        return calculator;
    }

    /**
     * Saves a name space that calculators created later on this thread get; null clears it.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        THREAD_SAVED_NAME_SPACE.set(nameSpace);
    }

    public void pushNameSpace(NameSpace nameSpace) {
        nameSpaces.add(nameSpace);
    }

    /**
     * Removes the name space pushed last of those equal to it.
     */
    public void removeNameSpace(NameSpace nameSpace) {
        // lastIndexOf matches by equals. Removing a space that was never pushed does nothing.
        int i = nameSpaces.lastIndexOf(nameSpace);
        if (i >= 0) {
            nameSpaces.remove(i);
        }
    }

    /**
     * Gives the name a value: "$name" and the bare name then ask for it, whatever its case.
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public Object getAttribute(CalculatorKey key) {
        return attributes.get(key);
    }

    public void setAttribute(CalculatorKey key, Object value) {
        attributes.put(key, value);
    }

    public void removeAttribute(CalculatorKey key) {
        attributes.remove(key);
    }

    public ColumnRow getCurrentColumnRow() {
        return (ColumnRow) getAttribute(ColumnRow.CURRENT_CR_KEY);
    }

    public void setCurrentColumnRow(ColumnRow columnRow) {
        setAttribute(ColumnRow.CURRENT_CR_KEY, columnRow);
    }

    public ColumnRow getCurrentFromColumnRow() {
        return currentFromColumnRow;
    }

    public void setCurrentFromColumnRow(ColumnRow columnRow) {
        this.currentFromColumnRow = columnRow;
    }

    /**
     * Keeps a database connection open under its name while the formulas of a submit are evaluated.
     */
    public void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }

    /**
     * @return the connection kept under the name, null where there is none
     */
    public Connection getConnection(String name) {
        return connections.get(name);
    }

    public void removeConnection(String name) {
        connections.remove(name);
    }

    /**
     * @return the formula text (without "=") with the cells it names written as the calculator's
     * {@link com.fr.stable.script.ExTool} expands them, the given cell the current one; the text
     * as it is where it does not parse
     */
    public String exStatement(ColumnRow columnRow, String statement) {
        ColumnRow old = getCurrentColumnRow();
        // The current cell is swapped only for this expansion and restored in finally, even where
        // parsing fails.
        setCurrentColumnRow(columnRow);
        try {
            return parse(statement).exString(this);
        } catch (ANTLRException e) {
            return statement;
        } finally {
            setCurrentColumnRow(old);
        }
    }

    public Expression parse(String statement) throws ANTLRException {
        return FormulaParser.parse(statement);
    }

    /**
     * Evaluates formula text (with or without its leading "="), a formula or a parsed node.
     *
     * @throws UtilEvalError where the text is no formula
     */
    public Object eval(Object statement) throws UtilEvalError {
        Node node;
        if (statement instanceof Node) {
            node = (Node) statement;
        } else {
            // A formula gives its text without "=". Anything else must be a String, or the cast
            // fails.
            String text = statement instanceof FormulaProvider ? ((FormulaProvider) statement).getPureContent() : (String) statement;
            try {
                node = parse(text);
            } catch (ANTLRException e) {
                throw new UtilEvalError(e.toString(), e);
            }
        }
        return node.eval(this);
    }

    /**
     * Like {@link #eval}, but where the result is a formula kept with its result (as a cell can
     * hold one), gives that result.
     */
    public Object evalValue(Object statement) throws UtilEvalError {
        Object value = eval(statement);
        // Unwraps one level only: whatever the formula's result is comes back as it is.
        return value instanceof FormulaProvider ? ((FormulaProvider) value).getResult() : value;
    }

    public Object resolveRelateCellElements(Object var) {
        // The first non-null value wins, so a space cannot answer null to hide a name from the
        // spaces under it.
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Object value = nameSpaces.get(i).getVariable(var, this);
            if (value != null) {
                return value;
            }
        }
        return variableSpace.getVariable(var, this);
    }

    /**
     * @return the value of the name, passed through the {@link ValueConverter} of
     * {@link CalculatorProviderContext}; several values come as an {@link FArray}
     */
    public Object resolveVariable(Object var) {
        Object value = resolveRelateCellElements(var);
        ValueConverter converter = CalculatorProviderContext.getValueConverter();
        if (converter != null) {
            value = converter.convert(value);
        }
        // Arrays become an FArray after conversion, so callers see one array type.
        return value instanceof Object[] ? new FArray((Object[]) value) : value;
    }

    public Function resolveMethod(String name) {
        try {
            // ENGLISH keeps upper-casing the same under any default locale. For example, "sum"
            // looks up com.fr.function.SUM.
            Class<?> clazz = Class.forName(FUNCTION_PACKAGE + name.toUpperCase(Locale.ENGLISH));
            // A class that exists but is not a Function gives null, as an unknown name does.
            return Function.class.isAssignableFrom(clazz) ? (Function) clazz.getDeclaredConstructor().newInstance() : null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            // A function class that cannot be built with no arguments is thrown rather than
            // treated as an unknown name.
            throw new IllegalStateException(e);
        }
    }
}
