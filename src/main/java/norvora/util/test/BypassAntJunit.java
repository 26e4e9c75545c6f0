/*
 * Runs one JUnit test class named on the command line: main stores the first argument in a static
 * field, then suite loads that class by reflection, calls its public suite method and passes the
 * result to the text runner. The name must be set before suite runs, and a missing class or
 * method, or a failing call, ends the JVM with status 1.
 */
package norvora.util.test;

import norvora.util.resources.StringUtil;

import java.lang.reflect.Method;

import junit.framework.Test;
import junit.textui.TestRunner;

public final class BypassAntJunit {
  private static String stTestname;
  
  private BypassAntJunit(){} 
  
  public static void main(String[] args){
    if(args.length == 0 || StringUtil.isNullOrEmpty(args[0])){
      System.out.println("No test passed in!");
      System.exit(1);
    }
    setTestname(args[0]);
    System.out.println("Running test "+stTestname());
    TestRunner.run(suite());
  }
  
  public static Test suite() throws RuntimeException{
    System.out.println("Adding tests . . .");
    System.out.flush();
    Test myTest=null;
    try {
      Class<? extends Object> toRun = Class.forName(stTestname);
      for (Method method : toRun.getMethods()) {
        if("suite".equals(method.getName())) {
          // The target argument is ignored when the suite method is static.
          myTest = (Test)method.invoke(toRun,(Object[])null);
          return myTest;
        }
      }
    }  catch (Exception e) {
      e.printStackTrace(System.out);
    } 
    System.out.println("Method suite not found for class "+stTestname);
    System.out.flush();
    System.exit(1);
    return myTest;
  }

  public static String stTestname() {
    return stTestname;
  }

  public static void setTestname(String test) {
    stTestname = test;
  }
}
