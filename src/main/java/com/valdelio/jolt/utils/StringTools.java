package com.valdelio.jolt.utils;

public class StringTools {


    public static int countMatches( final CharSequence sourceSequence, final CharSequence subSequence ) {
        // Null or empty input, or a pattern longer than the source, counts as zero matches.
        if ( isEmpty( sourceSequence ) || isEmpty( subSequence ) || sourceSequence.length() < subSequence.length() ) {
            return 0;
        }
        int count = 0;
        // Matches do not overlap: "aaaa" with "aa" gives 2, because scanning continues after each
        // full match.
        for ( int sourceSequenceIndex = 0, subSequenceIndex = 0; sourceSequenceIndex < sourceSequence.length(); ) {
            if ( sourceSequence.charAt( sourceSequenceIndex ) == subSequence.charAt( subSequenceIndex ) ) {
                sourceSequenceIndex++;
                subSequenceIndex++;

                while ( sourceSequenceIndex < sourceSequence.length()
                    && subSequenceIndex < subSequence.length() ) {
                    if ( sourceSequence.charAt( sourceSequenceIndex ) == subSequence.charAt( subSequenceIndex ) ) {
                        sourceSequenceIndex++;
                        subSequenceIndex++;
                    }
                    else {
                        break;
                    }
                }
                // completely match to substring passed in
                if ( subSequenceIndex == subSequence.length() ) {
                    count++;
                }
                // Resets for the next attempt. The source index is not rewound, so scanning
                // continues from where this attempt stopped.
                subSequenceIndex = 0;
            }
            else {
                sourceSequenceIndex++;
            }
        }
        return count;
    }


    public static boolean isNotBlank( final CharSequence cs ) {
        return !isBlank( cs );
    }

    /**
     * Null, empty and all-whitespace sequences are blank, as judged by Character.isWhitespace.
     */
    public static boolean isBlank( final CharSequence sourceSequence ) {
        if ( sourceSequence == null || sourceSequence.length() == 0 ) {
            return true;
        }
        for ( int i = 0; i < sourceSequence.length(); i++ ) {
            if ( Character.isWhitespace( sourceSequence.charAt( i ) ) == false ) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty( final CharSequence sourceSequence ) {
        return sourceSequence == null || sourceSequence.length() == 0;
    }
}
