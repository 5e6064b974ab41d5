// Stands in for com.ws.wbem.query.WBEMQuery of the maker's WBEM library; written from this project's call sites.
package com.ws.wbem.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.cim.CIMInstance;

/**
 * A WQL query: SELECT * or a property list, FROM one class, and an optional WHERE of comparisons
 * (=, <>, !=, <, <=, >, >=) of a property to a literal ('string', number, TRUE, FALSE, NULL) or
 * "property IS [NOT] NULL", joined by AND, OR, NOT and parentheses. Strings compare ignoring case,
 * numbers by value; a property without a value matches only IS NULL (or = NULL).
 */
public class WBEMQuery {
	private static final Pattern TOKEN = Pattern.compile(
			"\\s*('(?:[^']|'')*'|\"[^\"]*\"|[-+]?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?|[A-Za-z_]\\w*|<=|>=|<>|!=|[=<>(),*])");
	private static final List<String> RESERVED = Arrays.asList("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IS", "NULL", "TRUE", "FALSE");
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=");

	private List<String> mTokens;
	private int mPos;
	private String mFromClass;
	private String[] mSelectList; // null for *
	private Predicate<CIMInstance> mWhere;

	/** Parses the query; false when it is not valid WQL. */
	public boolean initialize(String query) {
		if (query == null) return false;
		try {
			mTokens = new ArrayList<String>();
			Matcher m = TOKEN.matcher(query);
			int at = 0;
			while (at < query.length() && !query.substring(at).isBlank()) {
				if (!m.find(at) || m.start() != at) return false;
				mTokens.add(m.group(1));
				at = m.end();
			}
			mPos = 0;
			expect("SELECT");
			List<String> select = null;
			if (!accept("*")) {
				select = new ArrayList<String>();
				do select.add(identifier()); while (accept(","));
			}
			expect("FROM");
			String from = identifier();
			Predicate<CIMInstance> where = accept("WHERE") ? or() : i -> true;
			if (mPos != mTokens.size()) return false;
			mSelectList = select == null ? null : select.toArray(new String[0]);
			mFromClass = from;
			mWhere = where;
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public String getFromClassName() {
		return mFromClass;
	}

	/** Whether the instance satisfies the WHERE clause (always, without one). */
	public boolean testWhereClause(CIMInstance instance) {
		return mWhere.test(instance);
	}

	/** The instance with only the selected properties; unchanged for SELECT *. */
	public CIMInstance applySelectList(CIMInstance instance) {
		return mSelectList == null ? instance : instance.filterProperties(mSelectList);
	}

	private String peek() {
		return mPos < mTokens.size() ? mTokens.get(mPos) : "";
	}

	private boolean accept(String token) {
		if (!peek().equalsIgnoreCase(token)) return false;
		mPos++;
		return true;
	}

	private void expect(String token) {
		if (!accept(token)) throw new IllegalArgumentException("expected " + token + " at " + peek());
	}

	private String identifier() {
		String t = peek();
		if (!t.matches("[A-Za-z_]\\w*") || RESERVED.contains(t.toUpperCase())) throw new IllegalArgumentException("expected a name at " + t);
		mPos++;
		return t;
	}

	private Predicate<CIMInstance> or() {
		Predicate<CIMInstance> p = and();
		while (accept("OR")) p = p.or(and());
		return p;
	}

	private Predicate<CIMInstance> and() {
		Predicate<CIMInstance> p = not();
		while (accept("AND")) p = p.and(not());
		return p;
	}

	private Predicate<CIMInstance> not() {
		if (accept("NOT")) return not().negate();
		if (accept("(")) {
			Predicate<CIMInstance> p = or();
			expect(")");
			return p;
		}
		final String name = identifier();
		if (accept("IS")) {
			final boolean isNot = accept("NOT");
			expect("NULL");
			return i -> (i.getPropertyValue(name) == null) != isNot;
		}
		final String op = peek();
		if (!OPERATORS.contains(op)) throw new IllegalArgumentException("expected an operator at " + op);
		mPos++;
		final Object literal = literal();
		return i -> compare(i.getPropertyValue(name), op, literal);
	}

	private Object literal() {
		String t = peek();
		mPos++;
		if (t.startsWith("'")) return t.substring(1, t.length() - 1).replace("''", "'");
		if (t.startsWith("\"")) return t.substring(1, t.length() - 1);
		if (t.matches("[-+]?\\d.*")) return new BigDecimal(t);
		if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE")) return Boolean.valueOf(t);
		if (t.equalsIgnoreCase("NULL")) return null;
		throw new IllegalArgumentException("expected a literal at " + t);
	}

	private static boolean compare(Object value, String op, Object literal) {
		if (literal == null) return op.equals("=") ? value == null : (op.equals("<>") || op.equals("!=")) && value != null;
		if (value == null) return false;
		int c = literal instanceof BigDecimal ? new BigDecimal(value.toString()).compareTo((BigDecimal) literal)
				: value.toString().compareToIgnoreCase(literal.toString());
		switch (op) {
			case "=": return c == 0;
			case "<": return c < 0;
			case "<=": return c <= 0;
			case ">": return c > 0;
			case ">=": return c >= 0;
			default: return c != 0;
		}
	}
}
