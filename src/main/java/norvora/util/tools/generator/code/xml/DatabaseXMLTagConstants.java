/*
 * Holds one shared JDOM Comment for each section heading of the database XML output, from tables
 * and keys to batches, function identifiers and returned fields. JDOM gives a node one parent at a
 * time, so each instance can head a section in only one tree at once.
 */
package norvora.util.tools.generator.code.xml;

import org.jdom.Comment;

/**
 * The comments heading each section of the database XML files.
 */
final class DatabaseXMLTagConstants {

  static final Comment kEntitiesComment = new Comment(" Tables ");

  static final Comment kPrimaryKeysComment = new Comment(" Primary keys ");

  static final Comment kUniqueIndicesComment = new Comment(" Unique indices ");

  static final Comment kUniqueConstraintsComment =
    new Comment(" Unique constraints ");

  static final Comment kForeignKeysComment = new Comment(" Foreign keys ");

  static final Comment kIndicesComment = new Comment(" Indices ");

  static final Comment kBatchesComment = new Comment(" Batch processes ");

  static final Comment kFidsComment = new Comment(" Function identifiers ");

  static final Comment kFieldsReturnedComment =
    new Comment(" Fields returned ");

  /** Constants only. */
  private DatabaseXMLTagConstants() {
  }
}
