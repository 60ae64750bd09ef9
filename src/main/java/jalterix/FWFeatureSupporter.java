/*
 * Asks the firmware once, at construction, whether two features are supported and keeps the
 * answers for the getters.
 */
package jalterix;

public class FWFeatureSupporter
{
        private boolean supportJbodBuzzerNotify = false;
        private boolean supportForceCoredump = false;
        
         FWFeatureSupporter(int module, Agent conn)
         {
              // With a null connection, or if either query throws AgentException, the flags not
              // yet set stay false; a failure on feature 3 also skips feature 4.
              if (conn!= null)
               {
                    try
                    {
                        supportJbodBuzzerNotify = conn.isFWSupportFeature(module, 3);
                        supportForceCoredump = conn.isFWSupportFeature(module, 4);
                    }
                    catch (AgentException e)
                    {
                        e.printStackTrace();
                    }
               }
          }    
          
         public boolean isSupportJbodBuzzerNotify()
         {
             return supportJbodBuzzerNotify;
         }
         
         public boolean isSupportForceCoredump()
         {
             return supportForceCoredump;
         }
         
}
