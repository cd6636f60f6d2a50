package unnamed;

import java.util.Arrays;

/**
 * Custom Base64 encoder
 */
public class Base64Encoder 
{

  // mapping table from 6-bit nibbles to Base64 characters
  private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  // mapping table from Base64 characters to 6-bit nibbles
  private static final int[] DECODE_TABLE = new int[256];

  static 
  {
    Arrays.fill( DECODE_TABLE, -1 );
    final int iS = ALPHABET.length;
    for( int i = 0; i < iS; i++ )
      DECODE_TABLE[ ALPHABET[ i ] ] = i;

    // '=' is decoded as 0, should be handled separately
    DECODE_TABLE[ '=' ] = 0; // pad char
  }

  public static final char[] encode( byte[] in, boolean lineBreaks )
  {
    // A null array is encoded like an empty one, giving zero chars.
    final int iLen = (in!=null)?(in.length):0;
    // empty
    if( iLen == 0 ) return new char[ 0 ];

    // output: chars
    final int closestModuloLen = ( ( iLen / 3 ) * 3 );

    // Number of 4-char groups, rounded up: 5 bytes give 2 groups, 8 chars.
    final int oL1 = ( ( iLen - 1 ) / 3 ) + 1;
    // With line breaks, 2 more chars per CRLF after each full 76 chars, none after the last line:
    // 58 bytes give 80 + 2.
    final int oLen = ( oL1 << 2 ) + ( lineBreaks ? ( ( ( ( ( oL1 << 2 ) - 1 ) / 76) << 1 ) ) : 0 );
    final char out[] = new char[ oLen ];
    int oIndex = 0;
    int iIndex = 0;
    int rest = iLen - closestModuloLen;

    for( int i = 0; iIndex < closestModuloLen; )
    {
      // encode
      // NOTE: byte to int
      int mask = (in[ iIndex++ ] & 0xff) << 16 | (in[ iIndex++ ] & 0xff) << 8 | (in[ iIndex++ ] & 0xff);
      out[ oIndex++ ] = ALPHABET[ ( mask >>> 18 ) & 0x3f ];
      out[ oIndex++ ] = ALPHABET[ ( mask >>> 12 ) & 0x3f ];
      out[ oIndex++ ] = ALPHABET[ ( mask >>> 6 ) & 0x3f ];
      out[ oIndex++ ] = ALPHABET[ mask & 0x3f ];

        // line break after every 76 chars
        if( lineBreaks && ( ++i == 19 ) && ( oIndex < ( oLen - 2 ) ) )
        {
          out[ oIndex++ ] = '\r';
          out[ oIndex++ ] = '\n';
          i = 0;
        }
    }
    // special scenario - remaining 1 or 2 bytes
    if( rest > 0 )
    {
      // NOTE: byte to int
      int mask = ( (in[ iIndex ] & 0xff) << 10) | ((rest == 2) ? ((in[ iLen - 1] & 0xff) << 2) : 0);
      // The last 1 or 2 bytes fill the final four slots: one byte 0xFF gives "/w==".
      out[ oLen - 4 ] = ALPHABET[ mask >> 12 ];
      out[ oLen - 3 ] = ALPHABET[ ( mask >>> 6 ) & 0x3f ];
      out[ oLen - 2 ] = ( rest == 2 ) ? (ALPHABET[ mask & 0x3f ]) : ('=');
      out[ oLen - 1 ] = '=';
    }

    // out
    return out;
  }

  public static final String encodeToString( byte[] in, boolean lineBreaks )
  {
    return new String( encode( in, lineBreaks ) );
  }
}
