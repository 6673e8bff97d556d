/*
 * Splits text at each delimiter into trimmed pieces, optionally dropping pieces that start with a
 * prefix, gathers them in a GrowList and copies them into an array; split must run before
 * getLineCount or getLines, whose array is unset until then.
 */
package unnamed;

public final class PageSplitter {
	
	private int length;
	
	private GrowList pages;
	
	private String text, delimiter, prefix;
	private String[] lines;
	
	private boolean skipPrefixed;
	
	public PageSplitter(String text, String delimiter) {
		this.text = text;
		this.delimiter = delimiter;
		pages = new GrowList();
		length = this.text.length();
		skipPrefixed = false;
	}
	
	public PageSplitter(String text, String delimiter, String prefix) {
		this(text, delimiter);
		this.prefix = prefix;
		this.skipPrefixed = true;
	}
	
	public final void split() {
		for (int i = 0; i < length;) {
			try {
				int d = text.indexOf(delimiter, i);
				if (d == -1)
					d = text.length();
				// Empty pieces are kept, so "a,,b" split on "," yields "a", "", "b"; a trailing
				// delimiter adds no empty piece because the loop then ends.
				String p = text.substring(i, d).trim();
				if (!skipPrefixed || !p.startsWith(prefix))
					pages.add(p);
				i = d + 1;
			} catch (Exception ext){
				break;
			}
		}
		lines = new String[pages.size];
		for (int i = 0; i < pages.size; i++)
			lines[i] = (String) pages.get(i);
	}
	
	public final int getLineCount() {
		return lines.length;
	}
	
	public final String[] getLines() {
		return lines;
	}
	
}
