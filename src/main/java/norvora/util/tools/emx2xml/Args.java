package norvora.util.tools.emx2xml;

import java.util.Iterator;

/**
 * An iterator over a list of command-line arguments with <code>badArgs()</code> to throw an
 * exception with usage information.
 */
class Args implements Iterator<String> {
  
  private final String[] args;
  private final String usage;
  private int current;
  
  Args(String[] args, String usage) {
    this.args = args;
    this.usage = usage;
  }
  
  @Override
  public boolean hasNext() {
    return current < args.length;
  }
  
  @Override
  public String next() {
    // Running out of arguments while an option still needs its value reports usage rather than an
    // index error.
    if (!hasNext())
      throw new RuntimeException("Wrong number of arguments. Usage: " + usage);
    else
      return args[current++];
  }
  
  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
  
  void badArgs() {
    throw new RuntimeException("Bad arguments. Usage: " + usage);
  }
  
}
