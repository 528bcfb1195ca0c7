/*
 * Parses a version string into a tree of number, qualifier and nested list items, and orders
 * versions by walking two trees item by item. parse lowercases the text, splits it at dots, dashes
 * and digit-letter boundaries, and drops trailing zero or release items, so "1.0" and "1-final"
 * both become (1). equals and hashCode use that canonical text. Numbers rank above nested lists,
 * which rank above qualifiers, and a missing item compares like zero or a release.
 */
package app.storage.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;

/**
 * <pre>
 * 버전 문자열을 파싱하여 비교하는 클래스.
 * </pre>
 */
public final class VersionComparator implements Comparable {
	private String rawVersion;	// "10.beta.2-3.gamma-alpha.3" 등으로 여러가지 수식이 포함되었을 수 있음.
	private ListItem rootItem;	// 최상위 리스트항목을 저장하는 객체.
	private String canonicalForm;	// 문자열로 변형된 최상위 리스트항목 저장.
	/**
	 * 버전 객체 생성자.
	 * @param version 버전 문자열
	 */
	public VersionComparator(String version) {
		parse(version);
	}
	/**
	 * 버전 문자열을 파싱함.
	 * @param version 버전 문자열
	 */
	public final void parse(String version) {
		rawVersion = version;
		rootItem = new ListItem();
		// Lowercasing makes qualifiers case-insensitive, e.g. "1.0-BETA" equals "1.0-beta"; the
		// raw text stays in rawVersion for toString.
		version = version.toLowerCase(Locale.ENGLISH);
		ListItem currentItem = rootItem;
		// Every ListItem created is pushed here, so each gets its trailing blanks trimmed once
		// parsing ends.
		Stack<VersionItem> stack = new Stack<VersionItem>();
		stack.push( currentItem );
		boolean isDigit = false;
		int startIndex = 0;
		for ( int i = 0; i < version.length(); i++ ) {
			char c = version.charAt( i );
			if ( c == '.' ) {	// 점으로 구분된 버전 문자열에서는,
				if ( i == startIndex ) {	// .1 이나 3..2 같은 항목이 있다면,
					currentItem.add( IntegerItem.EMPTY );	// 기본값 0 처리하고,
				} else {
					currentItem.add( parseItem(isDigit, version.substring( startIndex, i )) );
				}
				startIndex = i + 1;	// 점 뒤에서 파싱 계속.
			} else if ( c == '-' ) {	// 대시로 구분된 버전 문자열에서는,
				if ( i == startIndex ) {	// -1 이나 1--2 같은 항목이 있다면,
					currentItem.add( IntegerItem.EMPTY );	// 기본값 0 처리하고,
				} else {
					currentItem.add( parseItem(isDigit, version.substring( startIndex, i )) );
				}
				startIndex = i + 1;	// 대시 뒤에서 파싱 계속.
				// Trimming at a dash that follows a number drops zeros before the new level, so
				// "1.0-2" parses as (1,(2)), like "1-2".
				if(isDigit) {
					// 예 : 1.1-4, 1.1-5a 등에서 4, 5.. 문자 등이 여기에서 하위항목으로 처리됨.
					currentItem.trimTrailingNulls();
					if((i + 1) < version.length() && Character.isDigit(version.charAt(i + 1))) {
						// 대시 뒤에 숫자가 오는 경우만 하위 리스트를 만듦. 0.1.0-2-1, 0.3.1-2.4beta-1 등.
						currentItem.add( currentItem = new ListItem() );
						stack.push( currentItem );
					}
				}
			} else if(Character.isDigit(c)) {
				// A letter-to-digit boundary closes the qualifier run and marks it as followed by
				// a digit, so a single a, b or m expands; e.g. "1a2" gives (1,alpha,2).
				if (!isDigit && i > startIndex) {
					currentItem.add( new QualifierItem( version.substring( startIndex, i ), true ) );
					startIndex = i;
				}
				isDigit = true;
			} else {
				if (isDigit && i > startIndex) {
					currentItem.add( parseItem( true, version.substring( startIndex, i ) ) );
					startIndex = i;
				}
				isDigit = false;
			}
		}
		// The final run has no separator after it, so it is added here; an empty tail after a
		// trailing dot or dash adds nothing.
		if (version.length() > startIndex) {
			currentItem.add( parseItem( isDigit, version.substring( startIndex ) ) );
		}
		while ( !stack.isEmpty() )
		{
			ListItem item = (ListItem) stack.pop();
			item.trimTrailingNulls();
		}
		this.canonicalForm = rootItem.toString();
	}
	/**
	 * 아이템 파싱. 숫자이면 숫자 처리하고 나머지는 문자로 처리함.
	 * 이는 컨테이너인 List 와는 다른 개념임.
	 * @param isDigit 숫자/문자 여부
	 * @param buf 파싱 스트링
	 * @return 파싱된 버전정보 아이템 객체
	 */
	private static VersionItem parseItem( boolean isDigit, String buf ) {
		return isDigit ? new IntegerItem( buf ) : new QualifierItem( buf, false );
	}
	/**
	 * 버전을 비교함.
	 * @param comparable 비교 대상
	 * @return 값을 비교하여 음수, 0, 양수를 반환함.
	 */
	public int compareVersion(VersionComparator comparable) {
		// Compares the two root lists by sign; e.g. "1.0-beta2" parses as (1,beta,2) and is below
		// "1", because beta against a missing item ranks below release.
		return rootItem.compareItem(comparable.rootItem);
	}
	@Override
	public String toString() {
		return rawVersion;
	}
	@Override
	public boolean equals(Object o) {
		return (o instanceof VersionComparator) && canonicalForm.equals(((VersionComparator) o).canonicalForm);
	}
	@Override
	public int hashCode() {
		return canonicalForm.hashCode();
	}
	@Override
	public int compareTo(Object o) {
		// Any argument other than a VersionComparator fails with a ClassCastException.
		return compareVersion((VersionComparator) o);
	}
	/**
	 * 버전 비교용 아이템 인터페이스.
	 */
	private interface VersionItem
	{
		public static final int INTEGER_ITEM = 0;
		public static final int QUALIFIER_ITEM = 1;
		public static final int LIST_ITEM = 2;
		int compareItem(VersionItem item);
		int getKind();
		boolean isBlank();
	}
	/**
	 * 숫자 비교용 아이템 클래스.
	 */
	private static class IntegerItem implements VersionItem {
		private final BigInteger value;
		private static final BigInteger ZERO = new BigInteger("0");
		/**
		 * Shared zero item added for empty runs, e.g. "3..2" parses as (3,0,2); isBlank makes
		 * trailing ones removable.
		 */
		public static final IntegerItem EMPTY = new IntegerItem();
		private IntegerItem() {
			this.value = ZERO;
		}
		public IntegerItem(String str) {
			this.value = new BigInteger(str);
		}
		@Override
		public int getKind() {
			return INTEGER_ITEM;
		}
		@Override
		public boolean isBlank() {
			return ZERO.equals(value);
		}
		@Override
		public int compareItem(VersionItem item) {
			// A missing counterpart counts as zero, so 1.0 against 1 compares equal.
			if (item == null) {
				return ZERO.equals(value) ? 0 : 1; 
			}
			switch (item.getKind()) {
				case INTEGER_ITEM:
					return value.compareTo(((IntegerItem) item).value);
				case QUALIFIER_ITEM:
				case LIST_ITEM:
					// A number ranks above any qualifier or list at the same position; e.g. "1.1",
					// that is (1,1), is above "1-1", that is (1,(1)).
					return 1;
				default:
					throw new RuntimeException("invalid item: " + item.getClass());
			}
		}
		@Override
		public String toString() {
			return value.toString();
		}
	}
	/**
	 * 리스트 비교용 아이템 클래스.
	 */
	@SuppressWarnings("serial")
	private static class ListItem extends ArrayList<VersionItem> implements VersionItem {
		@Override
		public int getKind() {
			return LIST_ITEM;
		}
		@Override
		public boolean isBlank() {
			return (size() == 0);
		}
		/**
		 * Removes blank items from the end only, stopping at the first non-blank one, e.g. (1,0,0)
		 * becomes (1) but (1,0,2) stays.
		 */
		void trimTrailingNulls() {
			ListIterator<VersionItem> i = listIterator(size());
			while ( i.hasPrevious() && i.previous().isBlank() )
			{
				i.remove();
			}
		}
		@Override
		public int compareItem(VersionItem item) {
			if (item == null) {
				// An empty list equals a missing item; otherwise its first element decides against
				// the missing item.
				return (size() == 0) ? 0 : get(0).compareItem(null);
			}
			switch ( item.getKind() ) {
				case LIST_ITEM :
					Iterator<VersionItem> left = iterator();
					Iterator<VersionItem> right =  ((ListItem) item).iterator();
					while ( left.hasNext() || right.hasNext() ) {
						// 길이가 다르면 짧은 쪽의 빈 자리는 null 로 비교함.
						VersionItem l = left.hasNext() ? left.next() : null;
						VersionItem r = right.hasNext() ? right.next() : null;
						int result = l == null ? (r == null ? 0 : -1 * r.compareItem(l)) : l.compareItem(r);
						if (result != 0) {
							return result;
						}
					}
					return 0;
				case INTEGER_ITEM:
					return -1;
				case QUALIFIER_ITEM:
					return 1;
				default:
					throw new RuntimeException("invalid item: " + item.getClass());
			}
		}
		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder( "(" );
			for ( Iterator<VersionItem> iter = iterator(); iter.hasNext(); ) {
				buffer.append( iter.next() );
				if ( iter.hasNext() ) {
					buffer.append( ',' );
				}
			}
			buffer.append( ')' );
			return buffer.toString();
		}
	}
	/**
	 * 문자열 비교용 아이템 클래스.
	 */
	private static class QualifierItem implements VersionItem {
		/**
		 * Position in this array is the qualifier rank; the empty string, which stands for
		 * release, sits after snapshot and before sp.
		 */
		private static final String[] QUALIFIERS = { "alpha", "beta", "milestone", "rc", "snapshot", "", "sp" };
		private static final List<String> QUALIFIER_LIST = Arrays.asList( QUALIFIERS );
		private static final Properties ALIASES = new Properties();
		static {
			ALIASES.put( "ga", "" );
			ALIASES.put( "final", "" );
			ALIASES.put( "cr", "rc" );
		}
		private static final String RELEASE_INDEX = String.valueOf( QUALIFIER_LIST.indexOf( "" ) );
		private String value;
		public QualifierItem(String value, boolean followedByDigit) {
			// A lone a, b or m expands only when digits follow, so "1a1" holds alpha but "1-a"
			// keeps the qualifier a.
			if ( followedByDigit && value.length() == 1 ) {
				switch ( value.charAt( 0 )
				) {
					case 'a':
						value = "alpha";
						break;
					case 'b':
						value = "beta";
						break;
					case 'm':
						value = "milestone";
						break;
					default:
						break;
				}
			}
			// ga and final map to release's empty string and cr maps to rc; other values are kept.
			this.value = ALIASES.getProperty( value, value );
		}
		@Override
		public int getKind() {
			return QUALIFIER_ITEM;
		}
		@Override
		public boolean isBlank() {
			// "", "ga", "final" 항목이면 릴리즈/정식 버전으로 봄.
			return qualifierOrder(value).compareTo(RELEASE_INDEX) == 0;
		}
		public static String qualifierOrder(String value) {
			int index = QUALIFIER_LIST.indexOf(value);
			// Unknown qualifiers get the array size as a prefix, e.g. "7-foo", which sorts above
			// every known rank; ranks compare as strings, which works because each known rank is
			// one digit.
			return index == -1 ? (QUALIFIER_LIST.size() + "-" + value) : String.valueOf(index);
		}
		@Override
		public int compareItem(VersionItem item) {
			if (item == null) {
				// Against a missing item the rank is measured from release, so "1-sp" is above "1"
				// and "1-rc" is below it.
				return qualifierOrder(value).compareTo(RELEASE_INDEX); 
			}
			switch (item.getKind()) {
				case QUALIFIER_ITEM:
					String right = ((QualifierItem) item).value;
					String left = qualifierOrder(value);
					right = qualifierOrder(right);
					return left.compareTo(right);
				case INTEGER_ITEM:
					return -1;
				case LIST_ITEM:
					return -1;
				default:
					throw new RuntimeException("invalid item: " + item.getClass());
			}
		}
		@Override
		public String toString() {
			return value;
		}
	}
}
