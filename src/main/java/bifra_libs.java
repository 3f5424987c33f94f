public class bifra_libs 
{
    /**
     * Version string returned by version(); each instance holds its own copy.
     */
    String version = "1.1.0";
    
    public String version()
    {
        return version;
    }
}
