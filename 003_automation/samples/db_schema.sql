-- the orders schema; %OWNER% and %PW% come from DBTools' replacements argument
create user %OWNER% password '%PW%';
create table orders(id number primary key, item varchar2(30));
create index orders_item on orders(item);
grant select, insert, update on orders to %OWNER%;
