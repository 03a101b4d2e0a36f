-- run as the owner made by db_schema.sql
merge into orders key(id) values(2, 'ink');
