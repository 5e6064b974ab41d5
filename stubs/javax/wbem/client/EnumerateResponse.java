// Stands in for javax.wbem.client.EnumerateResponse of the JSR-48 WBEM API; written from this project's call sites.
package javax.wbem.client;

import javax.wbem.CloseableIterator;

/** One batch of a pull enumeration: the results, whether the enumeration has ended, and the context to continue it. */
public class EnumerateResponse<T> {
	private final String mContext;
	private final CloseableIterator<T> mResponses;
	private final boolean mEnd;

	public EnumerateResponse(String context, CloseableIterator<T> responses, boolean isEnd) {
		mContext = context;
		mResponses = responses;
		mEnd = isEnd;
	}

	public String getContext() {
		return mContext;
	}

	public CloseableIterator<T> getResponses() {
		return mResponses;
	}

	public boolean isEnd() {
		return mEnd;
	}
}
