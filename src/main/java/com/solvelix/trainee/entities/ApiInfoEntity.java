/*
 * Mutable bean of one int and two strings with value semantics: equals and hashCode cover all
 * three fields, and two null strings count as equal.
 */
package com.solvelix.trainee.entities;

/**
 * 某个api地址对应的配置说明
 */
public class ApiInfoEntity {

	private int e = 0;
	private String p = null;
	private String m = null;

	public int getE() {
		return e;
	}

	public void setE(int e) {
		this.e = e;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ApiInfoEntity that = (ApiInfoEntity) o;

		if (e != that.e)
			return false;
		if (p != null ? !p.equals(that.p) : that.p != null)
			return false;
		// Reached only after e and p match; a null m equals only another null m.
		return m != null ? m.equals(that.m) : that.m == null;

	}

	@Override
	public int hashCode() {
		// A fresh instance hashes to 0, because e is 0 and both null strings add 0 at each 31 *
		// step.
		int result = e;
		result = 31 * result + (p != null ? p.hashCode() : 0);
		result = 31 * result + (m != null ? m.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ApiInfoEntity{" +
				"e=" + e +
				", p='" + p + '\'' +
				", m='" + m + '\'' +
				'}';
	}
}
