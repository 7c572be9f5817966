/*
 * Splits text into strings at each character matched by a CharMatcher. The work is done lazily by
 * a SplittingIterator, which split drains into an unmodifiable list. A Splitter holds the settings
 * (omit empty pieces, trimmer, limit) and a Strategy that finds separators. Each iterator copies
 * these settings and keeps its own offset, so one Splitter can split many inputs. The public
 * factories keep empty pieces, trim nothing, and set no limit.
 */
package app.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Splitter {
  private final boolean omitEmptyStrings;
  private final Strategy strategy;
  private final CharMatcher trimmer;
  private final int limit;

  private Splitter(Strategy strategy) {
    // Defaults: empty pieces are kept, CharMatcher.none() is the trimmer, and Integer.MAX_VALUE means
    // no limit on the number of pieces.
    this(strategy, false, CharMatcher.none(), Integer.MAX_VALUE);
  }

  private Splitter(Strategy strategy, boolean omitEmptyStrings, CharMatcher trimmer, int limit) {
    this.strategy = strategy;
    this.omitEmptyStrings = omitEmptyStrings;
    this.trimmer = trimmer;
    this.limit = limit;
  }

  public static Splitter on(final char separator) {
    return onMatcher(CharMatcher.is(separator));
  }

  /**
   * Every separator is one matched character, so separatorEnd is always one past its position.
   */
  public static Splitter onMatcher(final CharMatcher separatorMatcher) {
    Preconditions.checkNotNull(separatorMatcher);

    return new Splitter(
        new Strategy() {
          @Override
          public SplittingIterator iterator(Splitter splitter, final CharSequence toSplit) {
            return new SplittingIterator(splitter, toSplit) {
              @Override
              int separatorStart(int start) {
                return separatorMatcher.indexIn(toSplit, start);
              }

              @Override
              int separatorEnd(int separatorPosition) {
                return separatorPosition + 1;
              }
            };
          }
        });
  }

  private Iterator splittingIterator(CharSequence sequence) {
    return strategy.iterator(this, sequence);
  }

  /**
   * Some examples on ',': "a,,b" gives ["a", "", "b"]; "a," gives ["a", ""]; "" gives [""]. In
   * each case offset reaches -1 after the final piece.
   */
  public List split(CharSequence sequence) {
    Preconditions.checkNotNull(sequence);

    Iterator iterator = splittingIterator(sequence);
    List result = new ArrayList();

    while (iterator.hasNext()) {
      result.add(iterator.next());
    }

    return Collections.unmodifiableList(result);
  }

  private interface Strategy {
    Iterator iterator(Splitter splitter, CharSequence toSplit);
  }

  private abstract static class SplittingIterator extends AbstractIterator {
    final boolean omitEmptyStrings;
    final CharMatcher trimmer;
    final CharSequence toSplit;
    int limit;
    int offset = 0;

    protected SplittingIterator(Splitter splitter, CharSequence toSplit) {
      this.trimmer = splitter.trimmer;
      this.omitEmptyStrings = splitter.omitEmptyStrings;
      this.limit = splitter.limit;
      this.toSplit = toSplit;
    }

    @Override 
    protected String computeNext() {
      int start = offset;
      while (offset != -1) {
        int end;
        int separatorPosition = separatorStart(offset);
        if (separatorPosition == -1) {
          end = toSplit.length();
          offset = -1;
        } else {
          end = separatorPosition;
          offset = separatorEnd(separatorPosition);
        }
        // Guards against a zero-width separator, which would keep returning the same empty piece.
        // With one-character separators, offset always moves past start, so this never fires.
        if (offset == start) {
          offset++;
          if (offset > toSplit.length()) {
            offset = -1;
          }
          continue;
        }

        while (start < end && trimmer.matches(toSplit.charAt(start))) {
          start++;
        }
        while (end > start && trimmer.matches(toSplit.charAt(end - 1))) {
          end--;
        }

        // An omitted empty piece moves start to the next piece, and the loop continues without
        // returning.
        if (omitEmptyStrings && start == end) {
          start = offset;
          continue;
        }

        // With limit 1, this is the last allowed piece. It takes the rest of the input, separators
        // included, and is trimmed again only at its end.
        if (limit == 1) {
          end = toSplit.length();
          offset = -1;
          while (end > start && trimmer.matches(toSplit.charAt(end - 1))) {
            end--;
          }
        } else {
          limit--;
        }

        return toSplit.subSequence(start, end).toString();
      }
      // endOfData marks the iterator as finished. The cast fits the String return type.
      return (String) endOfData();
    }

    abstract int separatorEnd(int separatorPosition);

    abstract int separatorStart(int start);
  }
}
