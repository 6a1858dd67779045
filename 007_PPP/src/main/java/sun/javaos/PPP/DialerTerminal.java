/*
 * Implements an AWT text terminal for talking to a modem: characters are placed into a fixed grid
 * of rows (page), with rows that scroll off the top kept in a ring buffer (history_char) that can
 * be scrolled back into view. Output text enters through appendText or write, passes through
 * put_std_char and put_char, which move the cursor and mark rows dirty, and screenClean then
 * redraws only the dirty rows and the cursor cell. Typed keys are echoed through the same path
 * while keydown is set, so they collect in curString, and a line feed hands that line to the
 * dialer. init must run once the canvas is displayable, because it calls screenInit, which
 * allocates page and dirty; the write path indexes both.
 */
package sun.javaos.PPP;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import sun.javaos.CondDebug;

/**
 *  A PPP dialer terminal.
 *  This code is used to bring up a terminal window to interact with
 *  a modem.
 *
 *  Please note that this class makes reference to this.dtf.  The Dialer's
 *  window terminal class relies on being able to access the DialerTerminalFrame
 *  (dtf) it runs on to get information about it.
 */

class DialerTerminal extends Canvas 
{
	/*------------------------------------------*/
	/*	Constants (for ASCII character codes)	*/
	/*------------------------------------------*/
	static final char NUL = 0x00;
	static final char SOH = 0x01;
	static final char STX = 0x02;
	static final char ETX = 0x03;
	static final char EOT = 0x04;
	static final char ENQ = 0x05;
	static final char ACK = 0x06;
	static final char BEL = 0x07;
	static final char BS = 0x08;
	static final char HT = 0x09;
	static final char LF = 0x0a;
	static final char VT = 0x0b;
	static final char FF = 0x0c;
	static final char CR = 0x0d;
	static final char SO = 0x0e;
	static final char SI = 0x0f;
	static final char DLE = 0x10;
	static final char DC1 = 0x11;
	static final char DC2 = 0x12;
	static final char DC3 = 0x13;
	static final char DC4 = 0x14;
	static final char NAK = 0x15;
	static final char SYN = 0x16;
	static final char ETB = 0x17;
	static final char CAN = 0x18;
	static final char EM = 0x19;
	static final char SUB = 0x1A;
	static final char ESC = 0x1b;
	static final char FS = 0x1c;
	static final char GS = 0x1d;
	static final char RS = 0x1e;
	static final char US = 0x1f;
	static final char DEL = 0x7f;

	/**
	 * Eight-bit control codes; char_lookup maps 0x7f through 0x9f to '?', so these display as '?'
	 * when they reach put_char.
	 */
	static final char IND = 0x84;
	static final char NEL = 0x85;
	static final char SSA = 0x86;
	static final char ESA = 0x87;
	static final char HTS = 0x88;
	static final char HTJ = 0x89;
	static final char VTS = 0x8a;
	static final char PLD = 0x8b;
	static final char PLU = 0x8c;
	static final char RI = 0x8d;
	static final char SS2 = 0x8e;
	static final char SS3 = 0x8f;
	static final char DCS = 0x90;
	static final char PU1 = 0x91;
	static final char PU2 = 0x92;
	static final char STS = 0x93;
	static final char CCH = 0x94;
	static final char MW = 0x95;
	static final char SPA = 0x96;
	static final char EPA = 0x97;
	static final char CSI = 0x9b;
	static final char ST = 0x9c;
	static final char OSC = 0x9d;
	static final char PM = 0x9e;
	static final char APC = 0x9f;

	static final char CTRL_A = 0x01;
	static final char CTRL_B = 0x02;
	static final char CTRL_C = 0x03;
	static final char CTRL_D = 0x04;
	static final char CTRL_E = 0x05;
	static final char CTRL_F = 0x06;
	static final char CTRL_G = 0x07;
	static final char CTRL_H = 0x08;
	static final char CTRL_I = 0x09;
	static final char CTRL_J = 0x0a;
	static final char CTRL_K = 0x0b;
	static final char CTRL_L = 0x0c;
	static final char CTRL_M = 0x0d;
	static final char CTRL_N = 0x0e;
	static final char CTRL_O = 0x0f;
	static final char CTRL_P = 0x10;
	static final char CTRL_Q = 0x11;
	static final char CTRL_R = 0x12;
	static final char CTRL_S = 0x13;
	static final char CTRL_T = 0x14;
	static final char CTRL_U = 0x15;
	static final char CTRL_V = 0x16;
	static final char CTRL_W = 0x17;
	static final char CTRL_X = 0x18;
	static final char CTRL_Y = 0x19;
	static final char CTRL_Z= 0x1a;

   public static final int STYLE_PLAIN = 0;

   /**
    * Pixel margin on each side of the text grid; screenInit and getMinimumSize subtract it twice,
    * once per side.
    */
   static final int BORDER_WIDTH = 6;
   static final int BORDER_HEIGHT = 6;

   Font fontPlain;

   int charWidth;
   int charHeight;
   int fontAscent;
   int fontDescent;

   Color textBackground;
   Color textForeground;

   Toolkit toolkit;

	boolean have_focus = false;

	/**
	 * Indexed by character code below 256 and gives the glyph to store in page; controls and the
	 * last code become '?'.
	 */
	char[] char_lookup;

   int numRows;
   int numCols;
   int curRow;
   int curCol;
   int regionTop;
   int regionBottom;
   int regionLeft;
   int regionRight;
   int curEntry;		/* Entry (row) with the last carriage return */	
   /**
    * Column just past the prompt text last appended on row curEntry; a backspace on that row never
    * moves the cursor left of it.
    */
   int promptCol;

   /**
    * True only while KL.keyTyped echoes a key; it makes put_char and backspace edit curString, and
    * makes a line feed send it.
    */
   boolean keydown = false;
	
   /**
    * Cursor cell as drawn by the previous screenClean, repainted plain when the cursor moves.
    */
   int lastRow;
   int lastCol;
   /**
    * The visible rows. Scrolling moves row arrays between page and history by reference and gives
    * page fresh arrays, so no array is shared by both.
    */
   char page[][];

   /**
    * A value of -1 means nothing is dirty; otherwise these give the smallest and largest dirty row
    * since the last redraw.
    */
   int dirtyTop = -1;
   int dirtyBottom = -1;
   boolean dirty[];
   int scrollCount;

   /**
    * Ring buffer of rows that scrolled off: history_top is the oldest slot and history_len the
    * count. history_view is 0 for the live page and -k when the view is scrolled back k rows.
    */
   char[][] history_char;
   int history_top;
   int history_len;
   boolean history_changed;
   int history_view;
   /**
    * View and length as of the last screenClean; a difference makes screenClean ask the frame to
    * update its scrollbar.
    */
   int history_last_len;
   int history_last_view;

	PPPDialer dialer;
	DialerTerminalFrame dtf; /* The DialerTerminalFrame this runs on */
	/**
	 * Characters typed since the last line feed, without the line feed itself.
	 */
	StringBuffer curString = new StringBuffer();
	final int SUBSTRING_NOT_FOUND = -1;

	/**
	 * Set at the end of init; the focus listener ignores events until then.
	 */
	boolean initted = false;
	boolean getting_focus = false;


	public DialerTerminal(DialerTerminalFrame thedf, PPPDialer thedialer) {
		this.dtf = thedf;
		this.dialer = thedialer;

		/*------------------------------------------*/
		/*	Initialize the character lookup table	*/
		/*------------------------------------------*/
		char_lookup = new char[256];
		{
			int i;

			/*--Use the standard 256 character Latin-1 character set--*/
			for (i = 0; i < 256; i += 1) {
				char_lookup[i] = (char) i;
			}

			/*----The control region (00-31) is mapped to '?'----*/
			for (i = 0x00; i < 0x20; i += 1) {
				char_lookup[i] = '?';
			}

			/*----The ISO 6429 code set (127-159) is replaced by '?'----*/
			for (i = 0x7f; i < 0xa0; i += 1) {
				char_lookup[i] = '?';
			}

			/*----The last character (255) is replaced by '?'----*/
			char_lookup[0xff] = '?';
		}

		this.textForeground = null;
		this.textForeground = null;
		// Keeps up to 500 scrolled-off rows. page is not allocated here but in screenInit, called
		// from init.
		this.init_history(500);
	}	/* DialerTerminal() */

	/**
	 *  Write a string to the terminal window, keeping track of the
	 *  column where the prompt text ends.
	 */
	public void appendText(String s) {
		int i;
		int len = s.length();
		char[] ca = s.toCharArray();

		CondDebug.println(2039, 4, "*** appendText: Here is the string: " + s + "*** length = " + 
								len);
		CondDebug.println(2039, 4, "*** appendText: char array:");

		// A CR or LF resets promptCol to the left margin, so only text after the last line break
		// counts. Example: "\r\nlogin: " leaves promptCol at regionLeft + 7.
		for(i = 0; i < len; i++) 
		{
			// Update the column we keep appended prompt text in
			if(ca[i] == '\r' || ca[i] == '\n')
			{
				promptCol = regionLeft;
			}
			else
			{
				promptCol++;
			}

			CondDebug.println(2039, 4, "0x" + Integer.toHexString(((int) ca[i])) + ":" + ca[i] + "#####");
		}
		// The cursor itself is moved by write; promptCol was computed beforehand from the same
		// characters.
		write(ca, 0, len, 0);
		CondDebug.println(2039, 4, "*** appendText: promptCol=" + promptCol);
	}

	/**
	 *  Given a row number, draw the row from page[row], or from the
	 *  history for negative rows.
	 */
   void drawRow(Graphics g, int row) {
      int col = 0;
      // Rows are positioned relative to the first visible row, history_view. With history_view =
      // -3, row -3 lands at the top border.
      int y = BORDER_HEIGHT + (row - history_view) * charHeight;
      char[] text;

      if (row < 0) {
         // Row -1 is the newest history line. Example: history_top 2 and history_len 5 in a
         // 500-slot ring give (2 + 5 - 1) % 500 = 6, the last filled slot.
         int i = (history_top + history_len + row) % history_char.length;

         text = history_char[i];
      } else {
         text = page[row];
      }

      // Ring slots that have never been filled hold null.
      if (text == null) return;

      while (col < numCols) {
         int startCol;
         int x;

         startCol = col;
         // This inner loop runs straight to numCols, so the whole row is painted as a single run:
         // background first, then text.
         while (col < numCols) {
            col += 1;
         }
         x = BORDER_WIDTH + startCol * charWidth;
         g.setFont(get_fontstyle());
         g.setColor(textBackground);
         g.fillRect(x, y, (col - startCol) * charWidth, charHeight);
         g.setColor(textForeground);
         g.drawChars(text, startCol, col - startCol, x, y + fontAscent);
      }
      // The cursor cell is repainted inverted after the row's text, or the row draw would erase
      // it.
      if (row == curRow) {
			CondDebug.println(2039, 4, "DialerTerminalFrame: Drawing cursor: row=" + 
					curRow + ", col=" + curCol);
         drawRowCol(g, curRow, curCol);
      }
   }	/* drawRow() */

   void drawRowCol(Graphics g, int row, int col) {
      int x;
      int y;

      // Rows pushed below the window by a scrolled-back view are not drawn.
      if (row >= numRows + history_view) return;

      x = BORDER_WIDTH + col * charWidth;
      y = BORDER_HEIGHT + (row - history_view) * charHeight;

      g.setFont(get_fontstyle());

      // The cursor cell is drawn inverted: a foreground-colored block with the character in the
      // background color.
      if ((curRow == row) && (curCol == col)) {
         g.setColor(textForeground);
         g.fillRect(x, y, charWidth, charHeight);
         g.setColor(textBackground);
         g.drawChars(page[row], col, 1, x, y + fontAscent);
      } else {
         g.setColor(textBackground);
         g.fillRect(x, y, charWidth, charHeight);
         g.setColor(textForeground);
         g.drawChars(page[row], col, 1, x, y + fontAscent);
      }
   }	/* drawRowCol() */

	void draw_border(Graphics g) {
		Dimension d = getSize();

		// Draw outer border
		if (have_focus) {
			g.setColor(textForeground);
		} else {
			g.setColor(textBackground);
		}

		g.drawRect(0, 0, d.width-1, d.height-1);
		g.drawRect(1, 1, d.width-3, d.height-3);

		// Draw an inner border
		g.setColor(new Color(0xffffff));
		g.draw3DRect(2, 2, d.width-5, d.height-5, false);
		g.draw3DRect(3, 3, d.width-7, d.height-7, false);
	}	/* draw_border() */


	// Methods returning information about the terminal window for ScrollBar
	public int getDataPos() {
		// Scrollbar position runs from 0 (oldest history row at the top) to history_len (live
		// page). Example: history_len 100 and history_view -10 give 90. setDataPos reverses this
		// mapping.
		return history_len + history_view;
	}
	public int getDataTotal() {
		return numRows + history_len;
	}
	public int getDataView() {
		return numRows;
	}

   /**
    * Depends on the canvas being displayable, since getGraphics returns null otherwise.
    */
   FontMetrics get_fontmetrics() {
      return getGraphics().getFontMetrics(fontPlain);
   }

   Font get_fontstyle() {
      return fontPlain;
   }

   public void init() {
      Graphics g = getGraphics();
      Font font;
      int fontSize;

      font = g.getFont();
      fontSize = font.getSize();
      fontPlain = font;

      // Switches to a fixed-pitch font at the current size; if that fails, the component's own
      // font is kept.
      try {
         fontPlain = new Font("Courier", Font.PLAIN, fontSize);
      } catch (Exception e) {}

      if (fontPlain == null) fontPlain = font;

      g.setFont(fontPlain);

      setFont(fontPlain);

      textBackground = Color.white;
      textForeground = Color.black;
      setBackground(textBackground);
		setForeground(textForeground);		

      // On the first call numRows is still 0, so this range is empty and touches no dirty flags;
      // screenInit marks every row dirty itself.
      screenDirty(0, numRows - 1);
      toolkit = getToolkit();
      screenInit();
      repaint();

		// Set before the listeners are added, so focus events that arrive afterwards are handled.
		initted = true;
		addKeyListener(new KL(this));
		addFocusListener(new FL());
		addMouseListener(new ML(this));
   }	/* init() */

   void init_history(int history_rows) {
      // A negative size is treated as no history; every reset also returns the view to the live
      // page.
      if (history_rows < 0) history_rows = 0;
      history_char = new char[history_rows][];
      history_top = 0;
      history_len = 0;
      history_changed = true;
      history_view = 0;
      history_last_len = 0;
      history_last_view = 0;
   }

   public Dimension getMinimumSize() {
      FontMetrics fm;
      int lineHeight;
      int minLineWidth;

      fm = get_fontmetrics();
      lineHeight = fm.getHeight();
      // Four 'W' widths and two lines plus borders, the same 4-column, 2-row floor that screenInit
      // enforces.
      minLineWidth = fm.charWidth('W') * 4 + BORDER_WIDTH * 2;

      return new Dimension(minLineWidth, lineHeight * 2 + (BORDER_HEIGHT * 2));
   }	/* getMinimumSize() */

   /**
    * Appends page rows startRow..endRow to the ring by reference, starting at the slot after the
    * newest row; once the ring is full, each new row overwrites the oldest.
    */
   void page_to_history(int startRow, int endRow) {
      if (startRow > endRow) return;

      {
         int h = history_char.length;
         int n = endRow - startRow + 1;
         int t = (history_top + history_len) % h;

         history_len += n;

         if (history_len > h) {
            history_len = h;
         }

         while (startRow <= endRow) {
            history_char[t] = page[startRow];
            t += 1; startRow += 1;
            if (t >= h) t = 0;
         }

         // Recomputes the oldest slot from the write position. Example: a full 500-row ring with
         // history_top 498 stores one row at slot 498, t becomes 499, and 499 - 500 = -1 wraps to
         // 499.
         history_top = t - history_len;
         if (history_top < 0) {
            history_top += h;
         }

         // A scrolled-back view shifts by n, so the lines on screen stay put while new history
         // arrives.
         if (history_view < 0) {
            history_view -= n;
         }

         // Clamps the view to the oldest row still held once overwritten rows are gone.
         if (history_view < (-history_len)) {
            history_view = -history_len;
            history_changed = true;
         }
      }
   }	/* page_to_history() */

	public void paint(Graphics g) {
		draw_border(g);
		screenRedraw(g);
	}

   public Dimension getPreferredSize() {
      return getMinimumSize();
   }

   /**
    * Codes of 256 and above skip the lookup and are stored unchanged.
    */
   boolean put_char(char ch) {
      if (ch < char_lookup.length) {
         ch = char_lookup[ch];
      }

      // At the last column the character is stored, then the cursor wraps to the next row's left
      // edge, scrolling the region when already on its bottom row.
      if (curCol == regionRight) {
         page[curRow][curCol] = ch;

			if(keydown)
				curString.append(ch);

         if (curRow >= regionBottom) {
            screenScroll(-1);
            curRow = regionBottom;
            screenDirty(regionBottom, regionBottom);
				// Scrolling moved the entry line up one row, so curEntry follows it.
				curEntry--;
         } else {
            curRow += 1;
         }
         curCol = regionLeft;
         screenDirty(curRow - 1, curRow);
      } else {
         page[curRow][curCol] = ch;

			if(keydown)
				curString.append(ch);

         curCol += 1;
      }

      // Always reports a change, so write marks the rows between the old and new cursor rows
      // dirty.
      return true;
   }	/* put_char() */

   /**
    * Interprets the control characters it handles and passes all other characters to put_char. The
    * result tells write whether to mark rows dirty; cases that scroll mark rows themselves.
    */
   boolean put_std_char(char ch) 
	{
      boolean dirtyIt = false;

      switch (ch) 
		{
         case BS  :
					CondDebug.println(2039, 4,  "**** ENTER put_std_char: BS  promptCol=" + promptCol + 
							" curCol=" + curCol);
            curCol -= 1;
            // Wraps back to the previous row only while the cursor is below the entry row
            // curEntry.
            if ((curCol < regionLeft) && (curRow > curEntry)) {
               curRow -= 1;
               curCol = regionRight;
            }

				// On the entry row the cursor stops at promptCol. Example: promptCol 7 and curCol
				// 7 step back to 6, are reset to 7, and only cell 7 is blanked.
				if((curCol < promptCol) && (curRow == curEntry)) {
					curCol = Math.min(promptCol, regionRight);
				}

            page[curRow][curCol] = ' '; dirtyIt = true;
            screenDirty(curRow, curRow);

				// Drops the last recorded typed character, so the line sent later matches the
				// screen.
				if(keydown && curString.length() > 0) {
					curString.setLength(curString.length() -1);
				}

					CondDebug.println(2039, 4,  "**** LEAVE put_std_char: BS  promptCol=" + promptCol + 
							" curCol=" + curCol);
            break;

         case HT  :
            {
               int newCol;

               // Advances to the next multiple of 8, clamped to the last column. Example: column
               // 13 gives 8 + 8 = 16.
               newCol = (curCol & 0xfff8) + 8;
               if (newCol > regionRight) newCol = regionRight;

               curCol = newCol;
            }
            break;

         case LF  :
            if (curRow >= regionBottom) {
               screenScroll(-1);
               curRow = regionBottom;
               screenDirty(regionBottom, regionBottom);
            } else {
               curRow += 1;
            }
            curCol = regionLeft;
				curEntry = curRow;

				// A line feed from a keystroke ends the entry: the typed line, without the line
				// feed, goes to the dialer and the buffer and prompt column are reset.
				if(keydown) {
					keydown = false;
					promptCol = regionLeft;
					dialer.terminalWindowSend(curString.toString());

					CondDebug.println(2039, 4, "*** put_std_char(): Sending this string:" + 
						curString.toString() + "*** length = " + curString.length());
					curString.setLength(0);
				}
            break;

         case FF  :
            // Scrolls the whole region up by its height, moving every row into history and leaving
            // a blank page; the cursor does not move.
            screenScroll(-(regionBottom - regionTop + 1));
            break;

         case CR  :
            curCol = regionLeft;
				curEntry = curRow;
            break;

         case DEL :
            {
               // Deletes the character under the cursor by shifting the rest of the row left and
               // blanking the last column.
               int col = curCol;

               while (col < regionRight) {
                  page[curRow][col] = page[curRow][col+1];

                  col += 1;
               }

               page[curRow][regionRight] = ' ';
               screenDirty(curRow, curRow);

               dirtyIt = true;
            }
            break;

         case NUL :
         case BEL :
            break;

         default  :
            dirtyIt = put_char(ch);
            break;
      }
      return dirtyIt;
   }	/* put_std_char() */


	/**
	 * Runs after each write. It reports history or view changes to the frame's scrollbar, redraws
	 * dirty rows, then moves the cursor highlight.
	 */
	public void screenClean(Graphics g) {
		if (history_last_view != history_view || history_last_len != history_len) {
			dtf.modifyScrollBar();
		}

		history_last_view = history_view;
		history_last_len = history_len;

		if ((dirtyTop >= 0 && dirtyBottom >= 0) || history_changed) {
			// Repaints the old cursor cell first so its highlight does not survive the row redraw.
			drawRowCol(g, lastRow, lastCol);
			screenRedraw(g, dirtyTop, dirtyBottom, false);
		}

		// A cursor move without text changes still needs the old cell repainted plain and the new
		// one inverted.
		if (lastRow != curRow || lastCol != curCol) {
			drawRowCol(g, lastRow, lastCol);
			drawRowCol(g, curRow, curCol);
		}

		lastRow = curRow;
		lastCol = curCol;

		toolkit.sync();
	}	/* screenClean() */

   /**
    * Widens the dirty span to cover top..bottom and flags each row; both must be valid page rows.
    */
   void screenDirty(int top, int bottom) {
      int i;

      if ((dirtyTop < 0) || (top < dirtyTop)) {
         dirtyTop = top;
      }

      if (bottom > dirtyBottom) {
         dirtyBottom = bottom;
      }

      i = top;

      while (i <= bottom) {
         dirty[i] = true;
         i += 1;
      }
   }	/* screenDirty() */

   public void screenInit() {
      FontMetrics fm;
      Dimension size;
      int newNumRows;
      int newNumCols;
      int row;
      int col;

      fm = get_fontmetrics();
      charWidth = fm.charWidth('W');
      charHeight = fm.getHeight();
      fontAscent = fm.getAscent();
      fontDescent = fm.getDescent();

      size = getSize();

      // Example: a 500 by 300 canvas with 8-pixel 'W' and 15-pixel lines gives (500 - 12) / 8 = 61
      // columns and (300 - 12) / 15 = 19 rows.
      newNumCols = (size.width - BORDER_WIDTH * 2) / charWidth;
      newNumRows = (size.height - BORDER_HEIGHT * 2) / charHeight;
      if (newNumCols < 4) newNumCols = 4;
      if (newNumRows < 2) newNumRows = 2;
      // If the grid size is unchanged, the page, cursor and scroll region are kept; otherwise all
      // are reset and the page is blanked.
      if ((numRows == newNumRows) && (numCols == newNumCols)) return;

      numRows = newNumRows;
      numCols = newNumCols;

      curRow = 0;
      curCol = 0;
      lastRow = 0;
      lastCol = 0;
      scrollCount = 0;

      regionTop = 0;
      regionBottom = numRows - 1;
      regionLeft = 0;
      regionRight = numCols - 1;
		curEntry = regionTop;
		promptCol = regionLeft;

      page = new char[numRows][numCols];
      dirty = new boolean[numRows];

      row = 0;

      while (row < numRows) {
         col = 0;

         while (col < numCols) {
            page[row][col] = ' ';
            col += 1;
         }

         dirty[row] = true;
         row += 1;
      }

      dirtyTop = 0;
      dirtyBottom = numRows - 1;
      history_changed = true;
      // history_len is never negative, so -1 makes the next screenClean update the scrollbar.
      history_last_len = -1;		
   }


	public void screenRedraw(Graphics g) {
		screenRedraw(g, 0, numRows - 1, true);
	}


	public void screenRedraw(
			Graphics g,
			int top,
			int bottom,
			boolean force) {
      if (top < 0) top = 0;
      if (bottom >= numRows) bottom = numRows - 1;

			g.setFont(fontPlain);

      // When scrolled back, the visible history rows are drawn from the bottom up. Example: 20
      // rows and history_view -5 draw rows -1..-5 on screen rows 4..0, then page rows 0..14 are
      // forced below them.
      if ((history_view < 0) && ((history_changed) || (force))) {
         int row = history_view + numRows - 1;

         if (row >= 0) row = -1;

         while (row >= history_view) {
            drawRow(g, row--);
         }

         top = 0;
         bottom = numRows + history_view - 1;

         // The view lies entirely in history, so no page rows are drawn.
         if (bottom < 0) {
            top = -1;
            bottom = -1;
         }
         force = true;
      }

      {
         // Page rows pushed below the window are cut off; their dirty flags stay set until a later
         // forced redraw.
         int vBottom = numRows + history_view - 1;

         if (bottom > vBottom) {
            bottom = vBottom;
         }
      }

      if (top > bottom) {
         top = -1;
         bottom = -1;
      }

      if (top >= 0) {
         int row = top;

         while (row <= bottom) {
            if (force || (dirty[row])) {
               drawRow(g, row);
               dirty[row] = false;
            }
            row += 1;
         }
      }

      history_changed = false;
      dirtyTop = -1;
      dirtyBottom = -1;

      if (force) toolkit.sync();

      scrollCount = 0;
   }	/* screenRedraw() */

   /**
    * Negative n moves content up, into history; positive n moves it down.
    */
   public void screenScroll(int n) {
      screenScrollRegion(regionTop, regionBottom, n);
   }

   public void screenScrollRegion(int top, int bottom, int n) {
      if (top >= bottom) return;

      // Draws pending changes before row arrays move, so the cursor and dirty rows are painted at
      // their current positions.
      screenClean(getGraphics());

      if (n < 0) {
         int num = -n;

         // Example: region 0..23 with n = -1 sends row 0 to history, moves rows 1..23 up to 0..22,
         // and gives row 23 a fresh blank array, since history now holds the old one.
         page_to_history(top, top + num - 1);

         {
            int row = top;

            while (row < bottom - num + 1) {
               page[row] = page[row + num];
               row += 1;
            }

            row = bottom - num + 1;

            while (row < bottom + 1) {
               page[row] = new char[numCols];
               {
                  int col = 0;

                  while (col < numCols) {
                     page[row][col] = ' '; 
                     col += 1;
                  }
               }
               row += 1;
            }
            screenDirty(top, bottom);
         }
      } else if (n > 0) {
         // Scrolling down shifts rows toward the bottom and blanks the top n; rows pushed out at
         // the bottom are not kept.
         int row = bottom;

         while (row >= top + n) {
            page[row] = page[row - n];
            row -= 1;
         }

         row = top;

         while (row < top + n) {
            page[row] = new char[numCols];
            {
               int col = 0;

               while (col < numCols) {
                  page[row][col] = ' '; 
                  col += 1;
               }
            }
            row += 1;
         }
         screenDirty(top, bottom);
      }
      toolkit.sync();
   }	/* screenScrollRegion() */

   public void setDataPos(int n) {
		// Turns a scrollbar position back into a view offset clamped to -history_len..0. Example:
		// history_len 100 and position 90 give -10.
		n -= history_len;

      if (n > 0) {
			n = 0;
		}
      if (n < (-history_len)) {
			n = -history_len;
		}
      if (history_view != n) {
         // Updating history_last_view too means the next screenClean does not report this change
         // back to the frame's scrollbar.
         history_last_view = n;
         history_view = n;
         history_changed = true;
         screenRedraw(getGraphics());
      }
   }	/* setDataPos() */

	/**
	 * Calls paint directly, without the default clear of the background; paint redraws the border
	 * and every row.
	 */
	public void update(Graphics g) {
		paint(g);
	}


	/*---------------------*/
	/*	write() methods	*/
	/*---------------------*/
	public void write(char ch, int attributes) {
      int oldRow;

      oldRow = curRow;

      // Rows between the old and new cursor rows are marked dirty only when the character changed
      // text.
      if (put_std_char(ch) == true) 
		{
         if (oldRow < curRow) 
			{
            screenDirty(oldRow, curRow);
         } 
			else 
			{
            screenDirty(curRow, oldRow);
         }
      }

      screenClean(getGraphics());
	}	/* write() */

	public void write(char[] chars, int off, int len, int attributes) 
	{
      int oldRow;

		// A null array is treated as empty.
		if (chars == null) 
		{
			chars = new char[0];
		}

		CondDebug.println(2039, 4, "DialerTerminalFrame: Write: " + (new String(chars, off, len)));

		if (len == 1)
		{
			write(chars[off], attributes);
		} 
		else if(len > 1)
		{
			// Several characters are applied before one screenClean, so the screen is drawn once
			// per call instead of once per character.
			while(len > 0) 
			{
				oldRow = curRow;
				if (put_std_char(chars[off])) 
				{
					if (oldRow < curRow) 
					{
						screenDirty(oldRow, curRow);
					}
					else
					{
						screenDirty(curRow, oldRow);
					}
				}
				off += 1;
				len -= 1;
			}  
			screenClean(getGraphics());
		}
		else
		{
			screenClean(getGraphics());
		}
	}

	/**
	 *  KeyListener class/callback used to interface with the terminal.
	 */ 
	static class KL extends KeyAdapter 
	{
		/**
		 * Sets keydown around the echo, so put_char records the typed character and a line feed
		 * sends the line.
		 */
		private DialerTerminal terminal;

		public KL(DialerTerminal t) {
			terminal = t;
		}


		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			CondDebug.println(2039, 4, "DialerTerminalFrame: Key down: " + c + " " + e);

			terminal.keydown = true;
			// Echo the key to the terminal
			terminal.write(c, 0);
			
			terminal.keydown = false;
		}
	}

	/**
	 *  Redraws the border to show whether the terminal has the focus.
	 */
	class FL implements FocusListener {

		public FL() {
		}

		/**
		 * Focus changes only redraw the border; getGraphics may be null when the canvas is not
		 * displayable.
		 */
		public void focusGained(FocusEvent e) {
			if (initted) {
				Graphics g = getGraphics();
				have_focus = true;
				if(g != null) {
					draw_border(g);
				}
			}
		}

		public void focusLost(FocusEvent e) {
			if (initted) {
				Graphics g = getGraphics();
				have_focus = false;
				if(g != null) {
					draw_border(g);
				}
			}
		}
	}

	/**
	 * Pressing the mouse on the terminal requests focus when it lacks it.
	 */
	static class ML extends MouseAdapter {
		private DialerTerminal terminal;

		public ML(DialerTerminal t) {
			terminal = t;
		}

		// A mouse click requests the focus for the terminal
		public void mousePressed(MouseEvent e) {
			if (!terminal.have_focus) {
				terminal.requestFocus();
			}
		}
	}
}	/* class DialerTerminal */
