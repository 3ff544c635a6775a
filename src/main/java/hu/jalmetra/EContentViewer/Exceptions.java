/*
 * Three checked exception types, each carrying an error string alongside its message, which
 * getError returns.
 */
package hu.jalmetra.EContentViewer;

public class Exceptions {
	public static class ApplicationException extends Exception{
		
        private static final long serialVersionUID = 6135537804581790401L;
        private String error = "";
        
        public ApplicationException(String eError) {
        	super(eError);
        	error = eError;
        }
        
        /**
         * Folds a cause into the error text, while getMessage keeps only eError. An
         * ApplicationException cause contributes its own getError text; any other cause
         * contributes its localized message, or its toString if that is null. The cause object
         * itself is not stored.
         */
        public ApplicationException(String eError, Exception ex) {
        	super(eError);
        	if (ex instanceof ApplicationException)
            	error = String.format("%s: %s", eError, ((ApplicationException)ex).getError());
            else
            	error = String.format("%s: %s", eError, ex.getLocalizedMessage()!=null?": "+ex.getLocalizedMessage():ex.toString());
        }
        
        public String getError() {
            return error;
        }
    }
	public static class PageTypeNotSupportedException extends Exception{
		
        /**
         * All three classes use the same serialVersionUID value; it is checked per class, so the
         * values do not clash.
         */
        private static final long serialVersionUID = 6135537804581790401L;
        private String error = "";
        
        public PageTypeNotSupportedException(String eError) {
        	super(eError);
        	error = eError;
        }
        
        public String getError() {
            return error;
        }
    }
	
	public static class ContentTypeNotSupportedException extends Exception{
		
        private static final long serialVersionUID = 6135537804581790401L;
        private String error = "";
        
        public ContentTypeNotSupportedException(String eError) {
        	super(eError);
        	error = eError;
        }
        
        public String getError() {
            return error;
        }
    }

}
