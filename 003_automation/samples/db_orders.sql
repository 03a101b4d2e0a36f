-- one statement for executeSQLScriptSP: the stand-in's stored procedure is an H2 Java alias
drop alias if exists add_order;
create alias add_order as $$
void add(java.sql.Connection c, int id, String item) throws java.sql.SQLException {
  java.sql.PreparedStatement p = c.prepareStatement("merge into orders key(id) values(?, ?)");
  p.setInt(1, id);
  p.setString(2, item);
  p.executeUpdate();
} $$;
call add_order(1, '%ITEM%');
