package com.sun.javascript;

import com.netscape.javascript.Context;
import com.netscape.javascript.ErrorReporter;
import com.netscape.javascript.EvaluatorException;
import com.netscape.javascript.JavaScriptException;
import com.netscape.javascript.Scriptable;
import com.netscape.javascript.SecuritySupport;
import com.netscape.javascript.ThreadLinkException;
import com.netscape.javascript.WrappedException;

import java.awt.Component;
import java.util.Vector;

import sunw.hotjava.bean.BrowserContainer;
import sunw.hotjava.bean.ConsoleDialogListener;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.script.ScriptContextInterface;

/**
 * The Class ScriptContext.
 */
public class ScriptContext implements ScriptContextInterface {
    private static final boolean debug = false;

    private Scriptable ob;

    private SecuritySupport securitySupport;

    private final ErrorHandler eh = new ErrorHandler();

    private static final Vector log = new Vector();

    private static int replaceableLogElement = -1;

    private static int logMaxSize = 100;

    private final Vector owners = new Vector();

    private static ConsoleDialogListener consoleListener = null;

    private static boolean printMessages;
    static {
        logMaxSize = HJBProperties.getHJBProperties("hjbrowser").getInteger("hotjava.javascript.log.size",
                logMaxSize);
    }

    /**
     * Constructor.
     * 
     * @param o
     *            the object
     * @param ss
     *            the security support object
     */
    public ScriptContext(Scriptable o, SecuritySupport ss) {
        ob = o;
        securitySupport = ss;
    }

    /**
     * Constructor.
     * 
     * @param s
     *            the Scriptable object
     * @param ss
     *            the security support object
     * @param df
     *            the formatter
     */
    public ScriptContext(Scriptable s, SecuritySupport ss, DocumentFormatter df) {
        this(s, ss);
        BrowserContainer bc = getBrowserContainer(df);
        synchronized (ScriptContext.class) {
            if (bc != null && bc.hasConsoleDialog() && consoleListener == null) {
                consoleListener = new ScriptContextConsoleListener(bc);
            }
        }
    }

    /**
     * get the context.
     * 
     * @return the context
     */
    public Context getContext() {

        Context ctx = Context.getCurrentContext();
        if (ctx == null) {
            try {
                ctx = new Context(securitySupport);
                ctx.enter();
                ctx.setErrorReporter(eh);
                owners.addElement(Thread.currentThread());
            } catch (ThreadLinkException tle) {
                tle.printStackTrace();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        return ctx;
    }

    /**
     * release the context.
     */
    public void releaseContext() {
        if (owners.contains(Thread.currentThread())) {
            owners.removeElement(Thread.currentThread());
            try {
                Context ctx = Context.getCurrentContext();
                if (ctx != null) {
                    ctx.exit();
                    ctx.setErrorReporter(null);
                } else {
                    System.out.println("Release context failed.");
                }
            } catch (ThreadLinkException tle) {
                tle.printStackTrace();
            }
        }
    }

    /**
     * get the object.
     * 
     * @return the scriptable object
     */
    public Scriptable getObject() {
        return ob;
    }

    /**
     * evaluate source string.
     * 
     * @param source
     *            the source
     * @param sourceName
     *            the source name
     * @param lineNumber
     *            the line number
     * @param securityDomain
     *            the security domain
     * @param languageVersion
     *            the language version
     * @return the value type
     * @throws JavaScriptException
     *             the java script exception
     */
    public ValueType evaluateString(String source, String sourceName,
            int lineNumber, Object securityDomain, int languageVersion)
            throws JavaScriptException {

        Context ctx = null;
        try {
            ctx = getContext();
            if (languageVersion != 0) {
                ctx.setLanguageVersion(languageVersion);
            }
            return Translator.translate(ctx.evaluateString(getObject(), source,
                    sourceName, lineNumber, securityDomain), getObject());
        } finally {
            if (ctx != null) {
                releaseContext();
            }
        }
    }

    /**
     * warning about the script.
     * 
     * @param message
     *            the message
     * @param sourceName
     *            the source name
     * @param line
     *            the line
     * @param lineSource
     *            the line source
     * @param lineOffset
     *            the line offset
     */
    public void warning(String message, String sourceName, int line,
            String lineSource, int lineOffset) {
        ErrorReporter er = getContext().getErrorReporter();
        releaseContext();
        if (er != null) {
            er.warning(message, sourceName, line, lineSource, lineOffset);
            return;
        } else if (!printMessages) {
            return;
        }
        String msg = getErrorMessage(message, sourceName, line, lineSource,
                lineOffset, true);
        System.out.println(msg);
    }

    /**
     * error.
     * 
     * @param t
     *            the throwable
     */
    public void error(Throwable t) {
        if (t instanceof JSRuntimeErrorException) {
            JSRuntimeErrorException e = (JSRuntimeErrorException) t;
            if (!e.wasReported()) {
                reportError(e.getLocalizedMessage(), e.getSourceName(), e
                        .getLine(), e.getLineSource(), e.getLineOffset());
            }
        } else {
            String errorMessage = null;
            if (t instanceof WrappedException) {
                t = (Throwable) ((WrappedException) t).unwrap();
            }
            if ((t instanceof JavaScriptException)
                    || (t instanceof EvaluatorException)
                    || (t instanceof SecurityException)) {
                errorMessage = t.getLocalizedMessage();
            } else if (t instanceof RuntimeException) {
                errorMessage = ObjectType.getMessage(
                        "hotjava.javascript.error.internalsimple",
                        new Object[] { t.toString()});
                t.printStackTrace();
            } else if (t instanceof StackOverflowError) {
                errorMessage = ObjectType
                        .getMessage("hotjava.javascript.error.stackoverflow");
            }
            if (errorMessage == null) {
                errorMessage = t.toString();
            }
            error(errorMessage);
            if (t instanceof Error && !(t instanceof StackOverflowError)) {
                throw (Error) t;
            }
        }
    }

    /**
     * error.
     * 
     * @param message
     *            the message
     */
    public void error(String message) {
        error(message, null, 0, null, 0);
    }

    /**
     * error.
     * 
     * @param message
     *            the message
     * @param sourceName
     *            the source name
     * @param line
     *            the line
     * @param lineSource
     *            the line source
     * @param lineOffset
     *            the line offset
     */
    public void error(String message, String sourceName, int line,
            String lineSource, int lineOffset) {

        if (!callEventHandler(message, sourceName == null ? "" : sourceName, line)) {
            reportError(message, sourceName, line, lineSource, lineOffset);
        }
    }

    /**
     * report error.
     * 
     * @param message
     *            the message
     * @param sourceName
     *            the source name
     * @param line
     *            the line
     * @param lineSource
     *            the line source
     * @param lineOffset
     *            the line offset
     */
    private void reportError(String message, String sourceName, int line,
            String lineSource, int lineOffset) {
        ErrorReporter er = getContext().getErrorReporter();
        releaseContext();
        if (er != null) {
            er.error(message, sourceName, line, lineSource, lineOffset);
            return;
        } else if (!printMessages) {
            return;
        }
        String msg = getErrorMessage(message, sourceName, line, lineSource,
                lineOffset, false);
        System.out.println(msg);
    }

    /**
     * show the error internal.
     */
    private static void showErrorsInternal() {
        if (!printMessages) {
            return;
        }
        synchronized (log) {
            if (log.size() != 0) {
                System.out.println(logToString());
                log.removeAllElements();
                replaceableLogElement = -1;
            }
        }
    }

    /**
     * show the error.
     */
    public void showErrors() {
        showErrorsInternal();
    }

    /**
     * translate the log to string.
     * 
     * @return the string
     */
    private static String logToString() {
        StringBuffer buf = new StringBuffer();
        if (log.size() == 0) {
            return "";
        } else if (replaceableLogElement == -1) {
            for (int i = 0; i < log.size(); i++) {
                buf.append(log.elementAt(i));
                buf.append('\n');
            }
        } else {
            for (int i = replaceableLogElement; i < log.size(); i++) {
                buf.append(log.elementAt(i));
                buf.append('\n');
            }
            for (int i = 0; i < replaceableLogElement; i++) {
                buf.append(log.elementAt(i));
                buf.append('\n');
            }
        }

        return buf.toString();
    }

    /**
     * get the browser container.
     * 
     * @param df
     *            the formatter
     * @return the browser container
     */
    private BrowserContainer getBrowserContainer(DocumentFormatter df) {
        Component c = df.getParent();
        while (c != null) {
            if (c instanceof BrowserContainer) {
                return (BrowserContainer) c;
            }
            c = c.getParent();
        }
        return null;
    }

    /**
     * error reporter.
     */
    private class ErrorHandler implements ErrorReporter {
        public boolean inEventHandler = false;

        /**
         * get the log.
         * 
         * @return the vector
         */
        public Vector getLog() {
            return log;
        }

        /**
         * clear the log.
         */
        public void clear() {
            log.removeAllElements();
        }

        /**
         * set up status line when error occurs.
         */
        public void postStatus() {
            try {
                ObjectType root = ((ObjectType) getObject()).getRootObject();
                root.put("status", new StringType(ObjectType
                        .getMessage("hotjava.javascript.error.statusmsg")));
            } catch (JavaScriptException jse) {
                throw new RuntimeException(
                        "interal error in ScriptContext.error(): "
                                + jse.getMessage());
            }
        }

        /**
         * warning report.
         * 
         * @param message
         *            the message
         * @param sourceName
         *            the source name
         * @param line
         *            the line
         * @param lineSource
         *            the line source
         * @param lineOffset
         *            the line offset
         */
        public void warning(String message, String sourceName, int line,
                String lineSource, int lineOffset) {
            if (debug)
                Debugger.trace("ScriptContext.ErrorHandler.warning() with message = "
                        + message);
            logMessage(getErrorMessage(message, sourceName, line, lineSource,
                    lineOffset, true));
        }

        /**
         * error report.
         * 
         * @param message
         *            the message
         * @param sourceName
         *            the source name
         * @param line
         *            the line
         * @param lineSource
         *            the line source
         * @param lineOffset
         *            the line offset
         */
        public void error(String message, String sourceName, int line,
                String lineSource, int lineOffset) {
            if (debug)
                Debugger.trace("ScriptContext.ErrorHandler.error() with message = "
                        + message);
            postStatus();
            logMessage(getErrorMessage(message, sourceName, line, lineSource,
                    lineOffset, false));
        }

        /**
         * Log message.
         * 
         * @param msg
         *            the message
         */
        private void logMessage(String msg) {
          synchronized (log) {
            if (log.size() < logMaxSize) {
                log.addElement(msg);
            } else if (replaceableLogElement >= 0) {
                log.setElementAt(msg, replaceableLogElement);
                replaceableLogElement = (replaceableLogElement + 1)
                        % logMaxSize;
            } else {
                log.setElementAt(msg, 0);
                replaceableLogElement = 1;
            }
          }
        }

        /**
         * runtime error report.
         * 
         * @param message
         *            the message
         * @param sourceName
         *            the source name
         * @param line
         *            the line
         * @param lineSource
         *            the line source
         * @param lineOffset
         *            the line offset
         * @return the evaluator exception
         */
        public EvaluatorException runtimeError(String message,
                String sourceName, int line, String lineSource, int lineOffset) {

            boolean suppress = callEventHandler(message, sourceName, line);

            EvaluatorException e = new JSRuntimeErrorException(message,
                    sourceName, line, lineSource, lineOffset, suppress);
            if (debug) {
                if (suppress)
                    Debugger.trace("suppressing error");
                Debugger.trace("ScriptContext.ErrorHandler.runtimeError() with error = "
                        + e);
            }
            return e;
        }
    }

    /**
     * get the error message.
     * 
     * @param message
     *            the message
     * @param sourceName
     *            the source name
     * @param line
     *            the line
     * @param lineSource
     *            the line source
     * @param lineOffset
     *            the line offset
     * @param warning
     *            true if it is a warning message
     * @return the string
     */
    protected String getErrorMessage(String message, String sourceName,
            int line, String lineSource, int lineOffset, boolean warning) {
        String result;
        if (sourceName == null) {
            result = ObjectType
                    .getMessage(warning ? "hotjava.javascript.error.simplewarningmsg"
                            : "hotjava.javascript.error.simpleerrormsg",
                            new Object[] { (message == null)
                                    ? ""
                                    : message});
        } else {
            result = ObjectType.getMessage(
                    warning
                            ? "hotjava.javascript.error.warningmsg"
                            : "hotjava.javascript.error.errormsg",
                    new Object[] { sourceName, new Integer(line), message});
        }
        return indicateSource(result, lineSource, lineOffset);
    }

    /**
     * show the line where the error occurs
     * 
     * @param msg
     *            the message
     * @param lineSource
     *            the line source
     * @param lineOffset
     *            the line offset
     * @return the string
     */
    private String indicateSource(String msg, String lineSource, int lineOffset) {
        if (lineSource != null) {
            int l;
            for (l = lineSource.length(); l > 0
                    && lineSource.charAt(l - 1) == '\0'; l--) {
            }
            StringBuffer buf = new StringBuffer(msg.length() + l
                    + ((lineOffset >= 0)
                            ? lineOffset
                            : 0)
                    + 4);
            buf.append(msg).append('\n');
            buf.append(lineSource.toCharArray(), 0, l);
            if (lineOffset >= 0) {
                buf.append('\n');
                for (int i = 0; i < lineOffset; i++)
                    buf.append(' ');
                buf.append('^');
            }
            msg = buf.toString();
        }
        return msg;
    }

    /**
     * call event handler.
     * 
     * @param message
     *            the message
     * @param sourceName
     *            the source name
     * @param line
     *            the line
     * @return true if event is handled
     */
    protected final boolean callEventHandler(String message, String sourceName,
            int line) {
        boolean retVal = false;
        try {
            ObjectType rootObject = ((ObjectType) getObject()).getRootObject();
            ValueType valueType = rootObject.get("onerror");
            if (valueType != null && valueType instanceof ObjectType) {
                ErrorHandler _eh;
                try {
                    // Get the error handler of the current context.
                    _eh = (ErrorHandler) getContext().getErrorReporter();
                } finally {
                    releaseContext();
                }

                if (_eh.inEventHandler) {
                    return false;
                }
                _eh.inEventHandler = true;
                try {
                    retVal = ((Boolean) ((ObjectType) valueType).call(this,
                            new ListType().push(new StringType(message)).push(
                                    new StringType(sourceName)).push(
                                    new NumberType(line))).toBooleanType()
                            .translate()).booleanValue();
                } catch (Throwable t) {
                    error(t);
                } finally {
                    showErrors();
                    _eh.inEventHandler = false;
                }
            } else if (valueType == NullType.nullValue) {
                retVal = true;
            }
        } catch (JavaScriptException jse) {
            jse.printStackTrace();
        }
        return retVal;
    }

    /**
     * 
     * error which is thrown if error is not handled.
     * 
     */
    private static final class JSRuntimeErrorException extends
            EvaluatorException {
        private boolean suppress;

        private String sourceName;

        private String linesource;

        private int line;

        private int lineoffset;

        /**
         * Constructor. And set the attributes.
         * 
         * @param message
         *            the message
         * @param sourceName
         *            the source name
         * @param line
         *            the line
         * @param linesource
         *            the line source
         * @param lineoffset
         *            the line offset
         * @param suppress
         *            true if it needs to be suppressed
         */
        JSRuntimeErrorException(String message, String sourceName, int line,
                String linesource, int lineoffset, boolean suppress) {
            super(message);
            this.suppress = suppress;
            this.sourceName = sourceName;
            this.line = line;
            this.linesource = linesource;
            this.lineoffset = lineoffset;
        }

        /**
         * true if the error has been reported.
         * 
         * @return true, if was reported
         */
        public boolean wasReported() {
            return suppress;
        }

        /**
         * Gets the source name.
         * 
         * @return the source name
         */
        public String getSourceName() {
            return sourceName;
        }

        /**
         * Gets the line source.
         * 
         * @return the line source
         */
        public String getLineSource() {
            return linesource;
        }

        /**
         * Gets the line.
         * 
         * @return the line
         */
        public int getLine() {
            return line;
        }

        /**
         * Gets the line offset.
         * 
         * @return the line offset
         */
        public int getLineOffset() {
            return lineoffset;
        }
    }

    /**
     * Listens for the console dialog being shown or dismissed; logged
     * errors are printed while the console is shown.
     */
    private static final class ScriptContextConsoleListener implements
            ConsoleDialogListener {

        /**
         * Constructor.
         * 
         * @param bc
         *            the browser container
         */
        public ScriptContextConsoleListener(BrowserContainer bc) {
            bc.addConsoleDialogListener(this);
        }

        /**
         * console is shown and error is printed.
         */
        public void consoleShown() {
            printMessages = true;
            ScriptContext.showErrorsInternal();
        }

        /**
         * console is hidden and error won't be printed.
         */
        public void consoleDismissed() {
            printMessages = false;
        }
    }

}
