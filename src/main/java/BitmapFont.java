/*
 * Renders strings from bitmap glyph sheets. Each glyph is drawn by clipping the Graphics to one
 * cell and then drawing the whole sheet image offset, so that only the wanted glyph shows through
 * the clip. The static initializer loads the three sheets once. drawText first sums charWidth over
 * the string to place it by alignment, then maps each character to a sheet cell through charIndex.
 * Cell size comes from the width and height fields, but the pen advances by charWidth, so narrow
 * glyphs sit closer together than their cells.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Draws text from bitmap glyph sheets in three sizes (1 = small, 2 = medium, 3 = large).
 *  Each sheet holds ten glyphs per row.
 */
public final class BitmapFont
{
	public static Image smallFont;
	public static Image mediumFont;
	public static Image largeFont;
	
	/**
	 * Cell size in pixels of one glyph on each sheet, used both as the clip size and as the column
	 * and row pitch when offsetting the sheet.
	 */
	public static int smallCharWidth = 7, smallCharHeight = 8;
	public static int mediumCharWidth = 13, mediumCharHeight = 11;
	public static int largeCharWidth = 15, largeCharHeight = 15;
	
	public BitmapFont()
	{
	}

	/**
	 * If any image load throws, the exception is ignored and that image and any loaded after it
	 * stay null.
	 */
	static
	{
		try
		{		
			smallFont  = Image.createImage("/Chars/SmallChars.png");			
			mediumFont  = Image.createImage("/Chars/MediumChars.png");			
			largeFont  = Image.createImage("/Chars/LargeChars.png");		
		}
		catch (Exception e)
		{
		}
	}

    // alignment: 0 = left, 1 = centre, 2 = right
    public static final void drawText(Graphics g, String text, int x, int y, int fontSize, int alignment)
    {
		int saved_clipWidth, saved_clipHeight;
		int n = 0;
		
		// Right-aligned text ends one pixel left of x.
		if (alignment == 2)
			x -= 1;
			
		saved_clipWidth = g.getClipWidth();
		saved_clipHeight = g.getClipHeight();
		
		// p ends at x plus the string's total advance, so p-x is the text width. For example, "Hi"
		// at size 2 gives 7 + 3 = 10.
		int p = x;
		
		for (int n1=0; n1 < text.length(); n1++)
		{		
			p += charWidth(text.charAt(n1), fontSize);
		}
		
		int q;
		
		// With that width of 10, the start q is x for left, x-5 for centre and x-10 for right
		// alignment.
		if (alignment == 0)
			q = x;
		else if (alignment == 1)
			q = x - ((p-x)/2);
		else
			q = x - (p-x);
      	
		while (n < text.length())
      	{
    		int c = charIndex(text.charAt(n));
    		int w = charWidth(text.charAt(n), fontSize);
    		
      		// The clip covers exactly one cell at (q, y). Any size other than 1 or 2 uses the
      		// large cell, but charWidth returns 0 for sizes outside 1-3, so all such glyphs land
      		// at the same x.
      		if (fontSize == 1 )
      			g.setClip(q, y, smallCharWidth, smallCharHeight);
      		else if (fontSize == 2)
      			g.setClip(q, y, mediumCharWidth, mediumCharHeight);
      		else
				g.setClip(q, y, largeCharWidth, largeCharHeight);
      			
	      	// m is the sheet row and c-k the column, ten cells per row. 'm' has index 12, giving
	      	// row 1 and column 2. At size 1 the sheet is drawn at (q-14, y-8), so the sheet pixel
	      	// (14, 8) lands at (q, y).
	      	int m = c/10;
	      	int k = m*10;
	      	
	      	if (fontSize == 1)
	      		g.drawImage(smallFont, q-(c-k)*smallCharWidth, y-smallCharHeight*m, Graphics.TOP|Graphics.LEFT);
	      	else if (fontSize == 2)
	      		g.drawImage(mediumFont, q-(c-k)*mediumCharWidth, y-mediumCharHeight*m, Graphics.TOP|Graphics.LEFT);
	      	else
	      		g.drawImage(largeFont, q-(c-k)*largeCharWidth, y-largeCharHeight*m, Graphics.TOP|Graphics.LEFT);
	      		
	      	// The pen advances by the glyph's own width, not the cell width, giving proportional
	      	// spacing.
	      	q += w;
	      	n++;
	     }
	    
		// The clip is reset to a rectangle at the origin with the width and height read before
		// drawing.
		g.setClip(0, 0, saved_clipWidth, saved_clipHeight);
    }
    
	// Advance width of a character for the given font size
    public static final int charWidth(char ch, int fontSize)
    {
    	// Widths are per size, with each letter's cases sharing a value; characters not listed
    	// take the default width.
    	if(fontSize == 1)
    	{
			switch (ch)
			{
				case 'M':
				case 'm':
				case 'S':
				case 's':
				case 'W':
				case 'w':
				case '&':
				case '*':
				case '#':
					return 7;
				case 'Q':
				case 'q':
				case 'R':
				case 'r':
				case '4':
				case '/':
				case '-':
					return 6;
				case '1':
				case ';':
				case '.':
				case '\'':
					return 3;
				case '(':
				case ')':
				case '!':
				case ' ':
					return 4;
				case 'P':
				case 'p':
					return 5;
				case ',':
					return 2;
				default:
					return 5;
			}
    	}
    	else if (fontSize == 2)
		{  
			switch (ch)
			{
				case 'C':
				case 'c':
				case 'S':
				case 's':
				case 'Z':
				case 'z':
				case '2':
				case '6':
				case '4':
				case '7':
				case '8':
				case '9':
				case '-':
				case '*':
					return 6;
				case 'A':
				case 'a':
				case 'K':
				case 'k':
				case 'N':
				case 'n':
				case 'Q':
				case 'q':
				case '0':
				case '&':
				case '#':
					return 8;
				case 'I':
				case 'i':
				case '1':
				case '\'':
				case '(':
				case ')':
				case ',':
					return 3;
				case 'E':
				case 'e':
				case 'F':
				case 'f':
				case 'L':
				case 'l':	
					return 5;
				case '3':
				case '?':
				case ' ':
					return 5;
				case 'J':
				case 'j':
				case ';':
					return 3;
				case '.':
				case '!':
					return 2;
				case 'M':
				case 'm':
  		 		case 'O':
  		 		case 'o':
					return 9;
  		 		case 'W':
				case 'w':
					return 11;
				default:
				return 7;
			}
		}
    	else if (fontSize == 3)
		{
			switch (ch)
			{
				case 'E':
				case 'e':
				case 'F':
				case 'f':
				case 'L':
				case 'l':
				case 'S':
				case 's':
				case 'U':
				case 'u':
				case 'Y':
				case 'y':
				case 'Z':
				case 'z':
				case '2':
				case '3':
				case '5':
				case '7':
				case '?':
					return 10;
				case ';':
				case '.':
				case '!':
				case ',':
				case '\'':
				case ' ':
					return 5;
				case 'M':
				case 'm':
  		 		case 'W':
				case 'w':
				case '&':
				case '#':
				case '*':
					return 14;
				case 'I':
				case 'i':
				case 'T':
				case 't':
				case '1':
					return 9;
				case '(':	
				case ')':
					return 7;
  		 		case '/':
					return 8;
				default:
					return 11;
			}
		}
    	else
    	{
    		// Unknown sizes have zero advance, so text measures as zero width.
    		return 0;
    	}
    }
    
	// Position of a character's glyph in the glyph sheet
    public static final int charIndex(char ch)
    {
		// Letters map case-insensitively to 0-25, then digits '1'-'9' to 26-34 and '0' to 35,
		// followed by punctuation up to 49. That gives five rows of ten cells. Both quote marks
		// share cell 43, and any unlisted character draws the space cell 44.
		switch (ch)
		{
			case 'a':
			case 'A':
				return 0; // a
			case 'b':
			case 'B':
				return 1; // b
			case 'c':
			case 'C':
				return 2; // c
			case 'd':
			case 'D':
				return 3; // d
			case 'e':
			case 'E':
				return 4; // e
			case 'f':
			case 'F':
				return 5; // f
			case 'g':
			case 'G':	
				return 6; // g
			case 'h':
			case 'H':
				return 7; // h
			case 'i':
			case 'I':
				return 8; // i
			case 'j':
			case 'J':
				return 9; // j
			case 'k':
			case 'K':
				return 10; // k
			case 'l':
			case 'L':
				return 11; // l
			case 'm':
			case 'M':
				return 12; // m
			case 'n':
			case 'N':
				return 13; // n
			case 'o':
			case 'O':
				return 14; // o
			case 'p':
			case 'P':
				return 15; // p
			case 'q':
			case 'Q':
				return 16; // q
			case 'r':
			case 'R':
				return 17; // r
			case 's':
			case 'S':
				return 18; // s
			case 't':
			case 'T':
				return 19; // t
			case 'u':
			case 'U':	
				return 20; // u
			case 'v':
			case 'V':
				return 21; // v
			case 'w':
			case 'W':
				return 22; // w
  		 	case 'x':
  		 	case 'X':
  				return 23; // x
  		 	case 'y':
  		 	case 'Y':
  				return 24; // y
  		 	case 'z':
  		 	case 'Z':
  				return 25; // z
			case '1':
				return 26; // 1
			case '2':
				return 27; // 2
			case '3':
				return 28; // 3
			case '4':
				return 29; // 4
			case '5':
				return 30; // 5
			case '6':
				return 31; // 6
			case '7':
				return 32; // 7
			case '8':
				return 33; // 8
			case '9':
				return 34; // 9
			case '0':
				return 35; // 0
			case ':':
				return 36; // :
			case '-':
				return 37; // -
			case '(':
				return 38; // (
			case ')':
				return 39; // )
			case '.':
				return 40; // .
			case '/':
				return 41; // /
			case '&':
				return 42; // &
			case '\'':
			case '"':
				return 43; // "
			case ' ': 
				return 44; // Space
			case '!':
				return 45; // !
			case ',':
				return 46; // ,
			case '?':
				return 47; // ?
			case '*':
				return 48; // *
			case '#':
				return 49; // #
			default:
				return 44; // Space
		}
    }
}
